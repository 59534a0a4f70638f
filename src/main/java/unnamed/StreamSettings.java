package unnamed;

/**
 * The stream as the user set it up: video size, rate, quality and codec, orientation and mirror
 * flags, and the audio format found when the stream starts. AppController.setVideoSize/Fps/Quality
 * fill the video fields from their preference indices.
 */
public final class StreamSettings {
    /**
     * Defaults until the preference indices are applied: 640 x 360 at 30 fps. Being shorts, sizes
     * stay below 32768.
     */
    public short width = 640;
    public short height = 360;
    public short frameRate = 30;
    // Encoder quality index 0..2
    public int quality = 1;
    // "pre_video_portrait": 0 landscape, otherwise portrait
    public int orientation = 0;
    // "pre_codec": 0 AVC, 1 HEVC
    public int codec = 0;
    // "pre_video_size_force": keep the size even where the encoder reports it unsupported
    public boolean sizeForce = false;
    public int beautyIntensity = 0;
    public int rotation = 0;
    // Mirror ("pre_video_mirror") and flip as set from the phone or the desktop
    public boolean mirrorHorizontal = false;
    public boolean flipHorizontal = false;

    public boolean audioEnabled = true;
    public boolean audioActive = false;
    /**
     * The audio format stays zero until it is found when the stream starts.
     */
    public int audioSampleRate = 0;
    public byte audioChannels = 0;
    public int audioBufferSize = 0;
}
