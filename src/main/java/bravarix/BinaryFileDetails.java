/*
 * Appends a readable description of a binary file to a caller's list of lines. It adds a reason
 * line, then either a skip notice or the file's length and digest, then an empty string. The
 * length comes from a CountingInputSource that wraps the stream while the digest reads it, so the
 * length is known only after the digest call.
 */
package bravarix;

import com.miratra.io.FileUtil;
import com.miratra.io.StreamException;
import com.miratra.io.StreamProcessor;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BinaryFileDetails {

  private final static Logger LOG = LoggerFactory.getLogger("sc.filecompare");

  /**
   * A null fileRef adds nothing at all, not even the reason line.
   */
  public static void describeBinaryFile(@NotNull BinaryReason binaryReason, List list, @Nullable StreamProcessor fileRef) throws StreamException {
    if (fileRef == null) {
      return;
    }

    String title = binaryReason.toString();
    if (title.length() > 0) {
      list.add("File is considered as binary: " + title + "\n");
    }
    else {
      list.add("File is marked as binary.\n");
    }

    if (skipBinaryOption.getValue()) {
      list.add("Details skipped.\n");
    }
    else {
      CountingInputSource ci = new CountingInputSource(fileRef);
      // An empty digest stands for "unknown", so a failed digest still produces the report instead
      // of aborting.
      byte[] sha = new byte[0];
      try {
        sha = FileUtil.computeDigest(ci);
      }
      catch (NoSuchAlgorithmException e) {
        LOG.warn(e.getMessage());
      }
      catch (IOException e) {
        // A StreamException found as the root cause is rethrown to the caller; other read errors
        // are only logged.
        Throwable cause = ExceptionCauses.getRootCause(e);
        if (cause instanceof StreamException) {
          throw (StreamException) cause;
        }
        LOG.error("Could not read " + fileRef, e);
      }
      // The length is -1 if the stream was never opened, which is printed as "unknown".
      long len = ci.getLength();
      list.add("File length: " + (len >= 0 ? DecimalFormat.getNumberInstance().format(len) : "unknown") + "\n");
      StringBuilder sb = new StringBuilder();
      sb.append("SHA hash   : ");
      if (sha.length > 0) {
        for (int i = 0; i < sha.length; ++i) {
          // A space goes before byte i when the count of remaining bytes is even. With 4 bytes
          // this gives "aabb ccdd"; with 3 bytes it gives "aa bbcc".
          if (i > 0 && (sha.length - i) % 2 == 0) {
            sb.append(' ');
          }
          StringUtil.appendHex(sha[i] & 0xff, 2, sb);
        }
      }
      else {
        sb.append("unknown");
      }
      sb.append("\n");
      list.add(sb.toString());
    }

    list.add("");
  }

  private static final SkipBinaryComparisonOption skipBinaryOption = new SkipBinaryComparisonOption();

}
