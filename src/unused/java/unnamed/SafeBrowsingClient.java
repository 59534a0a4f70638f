/*
 * Collects report data for one page: the constructor prepares a report builder carrying the URL,
 * the configured name and client details, and addRequestEntry then records each distinct resource
 * URL with a mapped status and a filtered copy of its headers. The shared lock guards
 * requestBuilder and entries, which setAppId and addRequestEntry change. Header values are kept
 * only for names listed in the config, matched without regard to case, and cookie headers are
 * never kept.
 */
package unnamed;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class SafeBrowsingClient {
    public static final List instances = Collections.synchronizedList(new ArrayList());
    public boolean ready;
    public final Context context;
    public final ReportBuilder requestBuilder;
    public boolean closed = false;
    public final ArrayList urls = new ArrayList();
    public final ArrayList pendingRequests = new ArrayList();
    public final Object lock = new Object();
    /**
     * Lowercased header names whose values are copied into entries; filled once by the
     * constructor.
     */
    public final HashSet sensitiveHeaders = new HashSet();
    public boolean blocked = false;
    /**
     * Resource entry builders keyed by URL; insertion order gives each entry its index.
     */
    public final LinkedHashMap entries = new LinkedHashMap();
    public final SafeBrowsingConfig config;

    public SafeBrowsingClient(Context context, SdkVersionInfo versionInfo, SafeBrowsingConfig safeBrowsingConfig, String url) {
        Checks.checkNotNull(safeBrowsingConfig, "SafeBrowsing config is not present.");
        // The application context is kept when there is one, so the client does not hold on to the
        // passed context itself.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = safeBrowsingConfig;
        for (String header : (List<String>) safeBrowsingConfig.reportedHeaders) {
            this.sensitiveHeaders.add(header.toLowerCase(Locale.ENGLISH));
        }
        // Removing after the loop drops cookie even if the config lists it in any letter case,
        // since both sides are lowercased.
        this.sensitiveHeaders.remove("cookie".toLowerCase(Locale.ENGLISH));
        ReportBuilder reportBuilder = SafeBrowsingReport.newBuilder();
        // Each set on a builder's instance is preceded by copyOnWrite; keep that pairing when
        // adding fields.
        reportBuilder.copyOnWrite();
        ((SafeBrowsingReport) reportBuilder.instance).setType(9);
        // The same URL fills both the url and originalUrl fields; with a null URL neither is set.
        if (url != null) {
            reportBuilder.copyOnWrite();
            ((SafeBrowsingReport) reportBuilder.instance).setUrl(url);
            reportBuilder.copyOnWrite();
            ((SafeBrowsingReport) reportBuilder.instance).setOriginalUrl(url);
        }

        BuilderHolder configBuilder = ReportConfig.newBuilder();
        String configName = this.config.configName;
        if (configName != null) {
            configBuilder.copyOnWrite();
            ((ReportConfig) configBuilder.instance).setName(configName);
        }
        ReportConfig reportConfig = (ReportConfig) configBuilder.build();
        reportBuilder.copyOnWrite();
        ((SafeBrowsingReport) reportBuilder.instance).setConfig(reportConfig);

        BuilderHolder clientBuilder = ClientInfo.newBuilder();
        boolean instantApp = PackageManagerWrappers.of(this.context).isCallerInstantApp();
        clientBuilder.copyOnWrite();
        ((ClientInfo) clientBuilder.instance).setInstantApp(instantApp);
        String platformStr = versionInfo.version;
        if (platformStr != null) {
            clientBuilder.copyOnWrite();
            ((ClientInfo) clientBuilder.instance).setSdkVersion(platformStr);
        }

        // Only a positive APK version is recorded, so 0 or a negative result leaves the field
        // unset.
        long value = ApkVersions.getApkVersion(this.context);
        if (value > 0L) {
            clientBuilder.copyOnWrite();
            ((ClientInfo) clientBuilder.instance).setApkVersion(value);
        }

        ClientInfo clientInfo = (ClientInfo) clientBuilder.build();
        reportBuilder.copyOnWrite();
        ((SafeBrowsingReport) reportBuilder.instance).setClientInfo(clientInfo);

        this.requestBuilder = reportBuilder;
    }

    /**
     * Null clears the app id and any other value replaces it, under the same lock as entry
     * updates.
     */
    public final void setAppId(String appId) {
        synchronized (this.lock) {
            BuilderHolder builder = this.requestBuilder;
            if (appId == null) {
                builder.copyOnWrite();
                ((SafeBrowsingReport) builder.instance).clearAppId();
            } else {
                builder.copyOnWrite();
                ((SafeBrowsingReport) builder.instance).setAppId(appId);
            }
        }
    }

    /**
     * Records a URL once; a repeat URL only updates its status, and only when status is 3.
     */
    public final void addRequestEntry(String url, Map headers, int status) {
        synchronized (this.lock) {
            if (status == 3) {
                // Status 3 marks the whole client as blocked, whether or not the URL is new.
                this.blocked = true;
            }
            LinkedHashMap linkedHashMap = this.entries;
            if (!linkedHashMap.containsKey(url)) {
                BuilderHolder entryBuilder = ResourceEntry.newBuilder();
                // A mapped code of 0 leaves the status unset.
                int codeValue = StatusCodes.mapStatus(status);
                if (codeValue != 0) {
                    entryBuilder.copyOnWrite();
                    ((ResourceEntry) entryBuilder.instance).setStatus(codeValue);
                }
                // The index is the count of URLs recorded before this one, so the first URL gets 0
                // and the third distinct one 2; repeats never change it.
                int size = linkedHashMap.size();
                entryBuilder.copyOnWrite();
                ((ResourceEntry) entryBuilder.instance).setIndex(size);
                entryBuilder.copyOnWrite();
                ((ResourceEntry) entryBuilder.instance).setUrl(url);
                BuilderHolder headersBuilder = HeaderList.newBuilder();
                // With no listed names or no headers map, the entry gets an empty header list.
                if (!this.sensitiveHeaders.isEmpty() && headers != null) {
                    for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                        // Null names or values become empty strings, and empty ones are stored as
                        // the shared empty byte string rather than as encoded bytes.
                        String name = entry.getKey() != null ? ((String) entry.getKey()) : "";
                        String value = entry.getValue() != null ? ((String) entry.getValue()) : "";
                        // Names are lowercased for the lookup only; the stored name keeps its
                        // original case.
                        String lName = name.toLowerCase(Locale.ENGLISH);
                        if (this.sensitiveHeaders.contains(lName)) {
                            BuilderHolder headerBuilder = Header.newBuilder();
                            ByteStringBuilder keyBuilder = name.isEmpty() ? ByteString2.EMPTY : new ByteStringBuilder(name.getBytes(StandardCharsets.UTF_8));
                            headerBuilder.copyOnWrite();
                            ((Header) headerBuilder.instance).setName(keyBuilder);
                            ByteStringBuilder valueBuilder = value.isEmpty() ? ByteString2.EMPTY : new ByteStringBuilder(value.getBytes(StandardCharsets.UTF_8));
                            headerBuilder.copyOnWrite();
                            ((Header) headerBuilder.instance).setValue(valueBuilder);
                            Header header = (Header) headerBuilder.build();
                            headersBuilder.copyOnWrite();
                            ((HeaderList) headersBuilder.instance).addHeader(header);
                        }
                    }
                }

                HeaderList headers2 = (HeaderList) headersBuilder.build();
                entryBuilder.copyOnWrite();
                ((ResourceEntry) entryBuilder.instance).setHeaders(headers2);
                linkedHashMap.put(url, entryBuilder);
                return;
            }
            if (status == 3) {
                int codeValue = StatusCodes.mapStatus(3);
                if (codeValue != 0) {
                    BuilderHolder entryBuilder = (ResourceEntryBuilder) linkedHashMap.get(url);
                    entryBuilder.copyOnWrite();
                    ((ResourceEntry) entryBuilder.instance).setStatus(codeValue);
                }
            }
        }
    }
}
