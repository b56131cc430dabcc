package com.dev.agenthub.utils;

/**
 * Configuration values for a video player
 */
public class VideoPlayerConfig {

    // Buffer durations in milliseconds

    // Minimum Video you want to buffer while Playing
    public static final int MIN_BUFFER_DURATION = 25000;
    // Max Video you want to buffer during PlayBack
    public static final int MAX_BUFFER_DURATION = 30000;
    // Min Video you want to buffer before start Playing it
    public static final int MIN_PLAYBACK_START_BUFFER = 10000;
    // Min video You want to buffer when user resumes video
    public static final int MIN_PLAYBACK_RESUME_BUFFER = 10000;

}
