/*
 * Checks license loading with no license file and with a hand-written license file that
 * readLicense rejects; in both cases the program ends up unusable and the license has no owner. A
 * helper points LicenseInfo at each test's own temporary config folder, where the file name
 * "license" is resolved.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.io.PathInputSource;

class LicenseInfoTest {
	/**
	 * Uses the file name "license" and no license provider, so each test sees only what it writes
	 * into its temporary folder.
	 */
	private static LicenseInfo licenseIn(Path configDir) {
		LicenseInfo info = LicenseInfo.create(configDir, "license", LicenseProvider.NONE);
		info.setDirectory(configDir);
		return info;
	}

	@Test
	void withoutLicenseFileTheExpiredBuildIsNotUsable(@TempDir Path configDir) {
		LicenseInfo info = licenseIn(configDir);
		info.loadLicense();

		// With no file there is nothing to load: the program is not usable, still needs a license,
		// and the empty license has no owner.
		assertFalse(info.isUsable());
		assertTrue(info.needsLicense());
		assertNull(info.getLicense().getOwner());
	}

	@Test
	void madeUpLicenseFileIsRejectedAndLeavesTheProgramUnregistered(@TempDir Path configDir) throws Exception {
		Path file = Files.writeString(configDir.resolve("license"), "Name=Jane Doe\nEmail=jane@example.org\nProgramVersion=4.2\nSignature=0123456789abcdef\n");
		LicenseInfo info = licenseIn(configDir);

		assertThrows(LicenseException.class, () -> info.readLicense(new PathInputSource(file)));

		// Loading after the rejected read shows that the bad file leaves no licensed state or
		// owner behind.
		info.loadLicense();
		assertFalse(info.isUsable());
		assertFalse(info.isLicensed());
		assertNull(info.getLicense().getOwner());
	}
}
