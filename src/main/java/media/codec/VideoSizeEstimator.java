/*
 * Computes rough sizes from fixed factors: estimateFrameSize(30, 1000) is 16*1000*30 = 480000,
 * scaled by 0.75 to 360000 and truncated to a long.
 */
package media.codec;

public class VideoSizeEstimator {
    public static long estimateFrameSize(int frameRate, int bitRate) {
        int bitsPerPixel = 16;
        long rawBits = (long) bitsPerPixel * bitRate * frameRate;
        return (long) (rawBits * 0.75);
    }

    public static long estimateBitrate(int frameRate, int timestamp, int frameSize) {
        return (long) (frameRate * 0.14f * timestamp * frameSize);
    }
}
