/*
 * Turns a luminance image into a black-and-white BitMatrix with local thresholds, as a ZXing
 * binarizer. Images at least 40 pixels in both dimensions are cut into 8x8 blocks. A first pass
 * gives each block one black point. A second pass thresholds each block against the mean black
 * point of the 5x5 blocks around it. Smaller images use the superclass's global-histogram method,
 * and the result is cached so each instance converts its source once.
 */
package app.imaging;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;

import java.lang.reflect.Array;

public final class BlockBinarizer extends GlobalHistogramBinarizer {
    /**
     * Filled on the first getBlackMatrix call and returned unchanged on later calls.
     */
    public BitMatrix cachedMatrix;

    public BlockBinarizer(LuminanceSource image) {
        super(image);
    }

    @Override
    public final Binarizer createBinarizer(LuminanceSource image) {
        // Each new source gets a fresh instance with an empty cache.
        return new BlockBinarizer(image);
    }

    @Override
    public final BitMatrix getBlackMatrix() throws NotFoundException {
        BitMatrix cached = this.cachedMatrix;
        if (cached != null) {
            return cached;
        }
        LuminanceSource image = getLuminanceSource();
        int width = image.getWidth();
        int height = image.getHeight();
        if (width >= 40 && height >= 40) {
            byte[] luminances = image.getMatrix();
            // Rounds up to whole blocks: width 100 gives 12 full blocks plus a partial one, so 13.
            int subWidth = width >> 3;
            if ((width & 7) != 0) {
                subWidth++;
            }
            int subHeight = height >> 3;
            if ((height & 7) != 0) {
                subHeight++;
            }
            // Edge blocks are shifted back to start no later than these offsets, overlapping their
            // neighbour so every block reads 8 full rows and columns. For width 100 the last block
            // starts at 92, not 96.
            int maxYOffset = height - 8;
            int maxXOffset = width - 8;
            int[][] blackPoints = (int[][]) Array.newInstance(Integer.TYPE, subHeight, subWidth);
            // one black point per 8x8 block
            for (int y = 0; y < subHeight; y++) {
                int yOffset = y << 3;
                if (yOffset > maxYOffset) {
                    yOffset = maxYOffset;
                }
                for (int x = 0; x < subWidth; x++) {
                    int xOffset = x << 3;
                    if (xOffset > maxXOffset) {
                        xOffset = maxXOffset;
                    }
                    int offset = yOffset * width + xOffset;
                    int min = 255;
                    int row = 0;
                    int sum = 0;
                    int max = 0;
                    while (row < 8) {
                        for (int col = 0; col < 8; col++) {
                            int pixel = luminances[offset + col] & 0xff;
                            sum += pixel;
                            if (pixel < min) {
                                min = pixel;
                            }
                            if (pixel > max) {
                                max = pixel;
                            }
                        }
                        // Once the range exceeds 24 the neighbour fallback cannot apply, so min
                        // and max stop mattering. The remaining rows only add to sum, and row ends
                        // at 9, which also ends the outer loop.
                        if (max - min > 24) {
                            // enough contrast: only sum up the remaining rows
                            while (true) {
                                row++;
                                offset += width;
                                if (row >= 8) {
                                    break;
                                }
                                for (int col = 0; col < 8; col++) {
                                    sum += luminances[offset + col] & 0xff;
                                }
                            }
                        }
                        row++;
                        offset += width;
                    }
                    // Shifting by 6 divides by the 64 pixels of a block.
                    int average = sum >> 6;
                    if (max - min <= 24) {
                        // low contrast block: derive the value from the neighbouring blocks
                        average = min / 2;
                        if (y > 0 && x > 0) {
                            int[] previousRow = blackPoints[y - 1];
                            int neighbourAverage = (previousRow[x] + (blackPoints[y][x - 1] * 2) + previousRow[x - 1]) / 4;
                            if (min < neighbourAverage) {
                                average = neighbourAverage;
                            }
                        }
                    }
                    blackPoints[y][x] = average;
                }
            }
            BitMatrix matrix = new BitMatrix(width, height);
            for (int y = 0; y < subHeight; y++) {
                int yOffset = y << 3;
                if (yOffset > maxYOffset) {
                    yOffset = maxYOffset;
                }
                // Clamping the window centre to 2 .. subHeight-3 keeps the 5x5 window inside the
                // array. The 40-pixel minimum gives at least 5 blocks per side, so it always fits.
                int top = y < 2 ? 2 : Math.min(y, subHeight - 3);
                for (int x = 0; x < subWidth; x++) {
                    int xOffset = x << 3;
                    if (xOffset > maxXOffset) {
                        xOffset = maxXOffset;
                    }
                    int left = x < 2 ? 2 : Math.min(x, subWidth - 3);
                    // average over the surrounding 5x5 blocks
                    int sum = 0;
                    for (int z = -2; z <= 2; z++) {
                        int[] blackRow = blackPoints[top + z];
                        sum = blackRow[left - 2] + blackRow[left - 1] + blackRow[left] + blackRow[left + 1] + blackRow[left + 2] + sum;
                    }
                    // Integer division rounds the threshold down.
                    int average = sum / 25;
                    int offset = yOffset * width + xOffset;
                    for (int row = 0; row < 8; row++) {
                        for (int col = 0; col < 8; col++) {
                            // A pixel at or below the threshold becomes a set, black bit.
                            if ((luminances[offset + col] & 255) <= average) {
                                matrix.set(xOffset + col, yOffset + row);
                            }
                        }
                        offset += width;
                    }
                }
            }
            this.cachedMatrix = matrix;
        } else {
            // The superclass result is cached as well; if it throws NotFoundException, nothing is
            // cached.
            this.cachedMatrix = super.getBlackMatrix();
        }
        return this.cachedMatrix;
    }
}
