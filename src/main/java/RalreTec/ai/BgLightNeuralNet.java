/*
 * Loads a one-hidden-layer neural network in fixed point from numbered resource files and
 * evaluates it on an input vector. Every value has 22 fractional bits, so ONE stands for 1.0. The
 * constructor reads the sizes, thresholds and weights as big-endian numbers. evaluate sums
 * weighted inputs into the hidden units, squashes each sum through the shared table e, then does
 * the same for the outputs. The table is loaded once for the class, before any instance exists,
 * and every call reuses the hidden and out arrays.
 */
package RalreTec.ai;

import RalreTec.RalreTec_2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BgLightNeuralNet {
  private static final byte BASE = 22;
  private static final long ONE = 1 << BASE;
  private short nInput, nHidden, nOutput;
  private int[] hiddenThreshold;
  private int[] outputThreshold;
  private int[] inputHidden;
  private int[] hiddenOutput;
  private long[] hidden;
  /**
   * Fixed at five entries, so nOutput may be at most 5. evaluate returns this array itself, so
   * each call overwrites the caller's previous result.
   */
  private long[] out = new long[5];
  /**
   * ONE squared, so ONEONE/(x + ONE) gives 1/(1 + x) with 22 fractional bits.
   */
  private static final long ONEONE = 1L << 44;
  private static long[] e;
  private static final long LARGE_VALUE =
      ONEONE/(ONE + 83594032450L);
  static {
    // The resource starts with one count byte, followed by that many 8-byte big-endian longs.
    DataInputStream readStream = new DataInputStream(BgLightNeuralNet.class.getResourceAsStream("/data/e"));
    try {
      byte len = readStream.readByte();
      e = new long[len];
      for (byte i = 0; i < len; i++)
        e[i] = readStream.readLong();
    } catch (IOException ex) {}
  }

  public BgLightNeuralNet(String name) {
    try {
      byte fileCount = 0;
      InputStream readStream = getClass().getResourceAsStream(name + "." + (fileCount++));
      // The first file opens with three 16-bit big-endian sizes, and the 8 bytes after them are
      // skipped.
      nInput = (short) ((readStream.read() << 8) | readStream.read());
      nHidden = (short) ((readStream.read() << 8) | readStream.read());
      nOutput = (short) ((readStream.read() << 8) | readStream.read());
      readStream.skip(8);
      // Number of stored values in the net, used only for the progress figure when the weights
      // continue in another file.
      long total = nInput*nHidden + nHidden*nOutput + nOutput + nHidden;
      hiddenThreshold = new int[nHidden];
      for (int i = 0; i < nHidden; i++)
        hiddenThreshold[i] = (readStream.read() << 24) | (readStream.read() << 16) |
          (readStream.read() << 8) | readStream.read();
      outputThreshold = new int[nOutput];
      for (int i = 0; i < nOutput; i++)
        outputThreshold[i] = (readStream.read() << 24) | (readStream.read() << 16) |
          (readStream.read() << 8) | readStream.read();
      inputHidden = new int[nInput*nHidden];
      // Weights are stored from the last input and the last hidden unit backwards, at index
      // i*nHidden + j. A file break is only checked at the first byte of a weight, so each file
      // must end on a weight boundary.
      for (int i = nInput - 1; i >= 0; i--)
        for (int j = nHidden - 1; j >= 0; j--) {
          int data = readStream.read();
          if (data == -1) {
            // the weights continue in the next numbered resource file
            readStream.close();
            readStream = getClass().getResourceAsStream(name + "." + (fileCount++));
            inputHidden[i*nHidden + j] =
              (readStream.read()<< 24) | (readStream.read() << 16) | (readStream.read() << 8) | readStream.read();
            // Progress rises as i falls. For example, with 100 inputs, 50 hidden and 5 outputs,
            // total is 5305; a break at i = 50, j = 0 gives 100*2555/5305 = 48, so it reports 52.
            RalreTec_2.setProgress((byte)(100 - (100*(i*nHidden + j + nHidden + nOutput)/total)));
          } else 
            inputHidden[i*nHidden + j] = 
              (data << 24) | (readStream.read() << 16) | (readStream.read() << 8) | readStream.read();
        }   
      hiddenOutput = new int[nHidden*nOutput];
      // These are read from whichever file holds the end of the input weights, and no further file
      // switch is checked here.
      for (int i = nHidden - 1; i >= 0; i--)
        for (int j = nOutput - 1; j >= 0; j--)
          hiddenOutput[i*nOutput + j] = 
            (readStream.read()<< 24) | (readStream.read() << 16) | (readStream.read() << 8) | readStream.read();
      readStream.close();
      hidden = new long[nHidden];
    } catch (Exception e) {
    }
  }

  public long[] evaluate(long[] position) {
    for (int i = nHidden - 1; i >= 0; i--)
      hidden[i] = hiddenThreshold[i];
    for (int i = nInput - 1; i >= 0; i--) {
      // Zero inputs add nothing, so they are skipped.
      if (position[i] == 0)
        continue;
      // An input of exactly 1.0 adds each weight unchanged and saves the multiply.
      if (position[i] == ONE) {
        int offset = i*nHidden + nHidden - 1;
        for (int j = nHidden - 1; j >= 0; j--)
          hidden[j] += inputHidden[offset--];
      } else {
        int offset = i*nHidden + nHidden - 1;
        for (int j = nHidden - 1; j >= 0; j--)
          hidden[j] += ((long) inputHidden[offset--]*position[i]) >> BASE;
      }
    }
    // Positive sums become x/(1 + x) and others 1/(1 + x), so sums of equal size and opposite sign
    // give values adding to 1.0. An index of 100 or more gives LARGE_VALUE, or ONE - LARGE_VALUE
    // for a positive sum.
    for (int i = nHidden - 1; i >= 0; i--) {
      long x = (hidden[i] < 0) ? -hidden[i] : hidden[i];
      // The integer part of the absolute sum picks the table entry.
      long index = x >> BASE;
      if (index < 100) {
        x = (e[(int) index] * (((10 - index) << BASE) + x)) >> BASE;
        hidden[i] = ((hidden[i] > 0) ? (x << BASE) :
                     (ONEONE))/(x + ONE);
      }
      else
        hidden[i] = (hidden[i] > 0) ? ONE - LARGE_VALUE : LARGE_VALUE;
    }
    for (int i = nOutput - 1; i >= 0; i--) {
      long curOut = outputThreshold[i];
      for (int j = nHidden - 1; j >= 0; j--) {
        // This is the weight for hidden unit j and output i, in the layout the constructor filled
        // as j*nOutput + i.
        curOut += (hidden[j]*hiddenOutput[i + j*nOutput]) >> BASE;
      }
      // The sum is scaled by 10 before the lookup, so an output reaches LARGE_VALUE (or
      // ONE - LARGE_VALUE when positive) once |curOut| is 10.0.
      long x = 10*((curOut < 0) ? -curOut : curOut);
      long index = x >> BASE;
      if (index < 100) {
        x = (e[(int) index] * (((10 - index) << BASE) + x)) >> BASE;
        out[i] = ((curOut > 0) ? (x << BASE) :
                     (ONEONE))/(x + ONE);
      } else
        out[i] = (curOut > 0) ? ONE - LARGE_VALUE : LARGE_VALUE;
    }
    return out;
  }
}
