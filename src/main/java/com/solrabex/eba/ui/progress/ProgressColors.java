package com.solrabex.eba.ui.progress;

/**
 * Outline colour LoadingView draws with (holo blue).
 */
public class ProgressColors {
    public static int outlineColor = 0xFF33B5E5;
}
