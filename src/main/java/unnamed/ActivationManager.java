/*
 * Handles license activation: it reads and clears the serial number kept in shared preferences,
 * builds the activate or check request URL, and judges either a locally stored license or a server
 * JSON reply. Both verifyLicense and checkRegistrationStatus compare against the device identity.
 * That identity is the String held in data together with the dash-grouped form that
 * buildHashedMacId builds from it, so data must hold a String before any of these three methods
 * run. Every method except buildHashedMacId swallows its exceptions and answers with null, false,
 * INVALID or a plain SUCCESS instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class with six untyped fields and a kind byte. The no-argument constructor sets kind 0 and
 * leaves every Object field null, so data has to be assigned before any method that reads the
 * device identity is called.
 */
public final class ActivationManager {
   /**
    * Final and set only by a constructor, so the role an instance plays never changes after
    * construction.
    */
   public final byte kind;
   public Object holder;
   public Object store;
   public Object extra;
   /**
    * In the activation role this holds the device identifier string. It is cast to String without
    * a check, so a value of any other type throws ClassCastException, which every caller except
    * buildHashedMacId catches.
    */
   public Object data;
   public Object extras;


   /**
    * Removes all five activation keys in one editor batch. apply() updates the in-memory
    * preferences at once and writes to disk in the background.
    */
   public static void clearPreferences(SharedPreferences prefs) {
      try {
         SharedPreferences.Editor e = prefs.edit();
         e.remove("pre_sn_val");
         e.remove("pre_sn_check");
         e.remove("pre_sn_feature");
         e.remove("pre_run");
         e.remove("pre_sn");
         e.apply();
      } catch (Exception ignored) {
      }
   }

   /**
    * A missing, empty or non-numeric features value counts as 0. Only 4 maps to SUCCESS_LIMIT: for
    * example "4" gives SUCCESS_LIMIT, while "3", "" or an absent field give SUCCESS.
    */
   public static ActivationResult parseFeatureStatus(JSONObject obj) {
      int fea = 0;

      try {
         String s = obj.getString("features");
         if (!TextUtils.isEmpty(s)) {
            fea = Integer.parseInt(s);
         }
      } catch (Exception ignored) {
         fea = 0;
      }

      return fea == 4 ? ActivationResult.SUCCESS_LIMIT : ActivationResult.SUCCESS;
   }


   /**
    * The text between the brackets is split on ", " and each part is parsed as a signed byte.
    * Those bytes are Base64 text, which is decoded and read as UTF-8. Input such as "[]" leaves
    * one empty part, so parseByte throws and the method returns null, as it does when the key is
    * absent.
    */
   public static String loadSerialNumber(SharedPreferences prefs) {
      try {
         String sn1 = prefs.getString("pre_sn", null);
         if (sn1 != null) {
            // the value is stored as the text of a byte array, e.g. "[1, 2, 3]"
            String[] saText = sn1.substring(1, sn1.length() - 1).split(", ");
            byte[] ba = new byte[saText.length];

            for (int i = 0; i < saText.length; ++i) {
               ba[i] = Byte.parseByte(saText[i]);
            }

            // Flag 0 is Base64.DEFAULT.
            byte[] sn = Base64.decode(ba, 0);
            return new String(sn, StandardCharsets.UTF_8);
         }
      } catch (Exception ignored) {
      }

      return null;
   }


   /**
    * The base address comes from the pre_activation_url preference, or the default when that
    * preference is unset. The "?" is added directly, so the stored base must not already carry a
    * query. Returns null if sn or data is null, or if the resulting URL is malformed.
    */
   public final URL buildActivationUrl(String sn, boolean isActivation) {
      try {
         // Computed first, so a null data throws here and the method returns null before any text
         // is built.
         String mac = this.buildHashedMacId();
         StringBuilder bu = new StringBuilder(AppController.instance.prefs.getString("pre_activation_url", "https://www.activation-service.example/")
                 + (isActivation ? "?srm_action=activate"
                 : "?srm_action=check"));
         bu.append("&secret_key=YOUR_SECRET_KEY");
         bu.append("&p={YOUR_PRODUCT_ID}");
         bu.append("&sn=").append(URLEncoder.encode(sn, "UTF-8"));
         if (!isActivation) {
            // Only check requests carry a timestamp, in whole seconds: for example 5999 ms becomes
            // 5.
            bu.append("&timestamp=").append(System.currentTimeMillis() / 1000L);
         }

         bu.append("&hdd=").append(URLEncoder.encode((String) this.data, "UTF-8"));
         bu.append("&mac=").append(URLEncoder.encode(mac, "UTF-8"));
         bu.append("&os=Android ").append(Build.VERSION.RELEASE);

         String url = bu.toString();
         return new URL(url);
      } catch (Exception e) {
         return null;
      }
   }


   /**
    * The license is Base64 text of an RSA block; the embedded public key decrypts it into JSON,
    * and mode 2 is Cipher.DECRYPT_MODE. The license passes only if soft is 9 or not above 0, exp
    * has not passed, and both hdd and mac are non-empty and match this device ignoring case.
    */
   public final boolean verifyLicense(String license) {
      try {
         if (TextUtils.isEmpty(license)) {
            return false;
         }

         X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDEhzloAnh1e6DUfoMrr6S0L6r17hCNncXLVgi5dhIP8V3iF1GJylHQP3vazaa76XTP3IYxWGYgzyemi+19g5SMSVaGiTTUoZXEkSC3S7/MmYlNvwtjMeZ6VjExQkRno9aTllwaP2JZmt5tAJmaSjNTlD2DTYSRdfvece6Ivj2kQwIDAQAB",
                 0));
         PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
         Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
         cipher.init(2, key);
         byte[] bytes = Base64.decode(license, 0);
         String json = new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
         JSONObject object = new JSONObject(json);
         int soft = object.getInt("soft");
         if (soft > 0 && soft != 9) {
            return false;
         }

         // expiry is given in days since the epoch
         long exp = object.getLong("exp");
         // Whole days since the epoch, truncated. If today is day 20000, an exp of 20000 still
         // passes and an exp of 19999 fails.
         if (System.currentTimeMillis() / 86400000L - exp > 0L) {
            return false;
         }

         String hdd = object.getString("hdd");
         String mac = object.getString("mac");
         // When either field is empty, control falls through to the final false without comparing
         // anything.
         if (!TextUtils.isEmpty(hdd) && !TextUtils.isEmpty(mac)) {
            String localMac = this.buildHashedMacId();
            if (hdd.equalsIgnoreCase((String) this.data) && mac.equalsIgnoreCase(localMac)) {
               return true;
            }
         }
      } catch (Exception ignored) {
      }

      return false;
   }


   /**
    * Upper-cases the characters of data in pairs and joins the pairs with dashes, keeping at most
    * six. Because pairs rounds down, an odd last character is dropped: "a1b2c3d4e5f6g7" gives
    * A1-B2-C3-D4-E5-F6, "abc" gives AB, and a one-character or empty string gives "". A null data
    * throws NullPointerException, which this method does not catch.
    */
   public final String buildHashedMacId() {
      StringBuilder builder = new StringBuilder();
      int pairs = ((String) this.data).length() / 2;

      // at most six groups of two characters, separated by dashes
      for (int i = 0; i < pairs && i < 6; ++i) {
         if (i != 0) {
            builder.append("-");
         }

         // Start index is 2i, so group i covers characters 2i and 2i+1.
         int start = i << 1;
         int end = Math.min(start + 2, ((String) this.data).length());
         if (end > start) {
            builder.append(((String) this.data).substring(start, end).toUpperCase());
         }
      }

      return builder.toString();
   }


   /**
    * result must equal "success" ignoring case, otherwise the answer is INVALID. After success,
    * any status other than "active" gives BLOCKED before expiry is looked at. A missing or badly
    * formatted expiry throws inside the try and ends as INVALID.
    */
   public final ActivationResult checkRegistrationStatus(JSONObject obj) {
      try {
         String result = obj.getString("result");
         String status = obj.getString("status");
         if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(status) && result.compareToIgnoreCase("success") == 0) {
            if (status.compareToIgnoreCase("active") != 0) {
               return ActivationResult.BLOCKED;
            }

            // The date parses to local midnight of that day, so from the first moment after
            // midnight on the expiry date itself the license already counts as EXPIRED.
            Date expiry = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(obj.getString("expiry"));
            if (expiry != null) {
               Calendar expiryDay = Calendar.getInstance();
               expiryDay.setTime(expiry);
               if (Calendar.getInstance().after(expiryDay)) {
                  return ActivationResult.EXPIRED;
               }
            }

            JSONArray regs;
            try {
               regs = obj.getJSONArray("regs");
            } catch (Exception e) {
               regs = null;
            }

            // With no regs array, or an empty one, the feature status is returned without any
            // device match.
            if (regs == null || regs.length() == 0) {
               return parseFeatureStatus(obj);
            }

            String mac = this.buildHashedMacId();
            // The first entry matching both hdd and mac ignoring case decides the result. An entry
            // with an empty field stops the scan, so later entries are never checked and the
            // result is INVALID. A non-object entry throws ClassCastException, which also ends as
            // INVALID.
            for (int i = 0; i < regs.length(); i++) {
               JSONObject reg = (JSONObject) regs.get(i);
               String regHdd = reg.getString("hdd");
               String regMac = reg.getString("mac");
               if (TextUtils.isEmpty(regHdd) || TextUtils.isEmpty(regMac)) {
                  break;
               }

               if (regHdd.compareToIgnoreCase((String) this.data) == 0 && regMac.compareToIgnoreCase(mac) == 0) {
                  return parseFeatureStatus(obj);
               }
            }
         }
      } catch (Exception ignored) {
      }

      return ActivationResult.INVALID;
   }


   public ActivationManager() {
      this.kind = 0;
   }

}
