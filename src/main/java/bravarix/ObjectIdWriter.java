/*
 * Writes a commit id as 20 raw bytes through one reused buffer, matching the five ints readId
 * reads.
 */
package bravarix;

import java.io.DataOutputStream;
import java.util.Arrays;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectIdWriter {
	private final byte[] rawIdBuffer = new byte[20];

	@SneakyThrows
	public void write(@Nullable CommitRef2 id, @NotNull DataOutputStream stream) {
		if (id != null) {
			id.copyRawTo(rawIdBuffer, 0);
		} else {
			Arrays.fill(this.rawIdBuffer, (byte)0);
		}

		stream.write(this.rawIdBuffer);
	}
}
