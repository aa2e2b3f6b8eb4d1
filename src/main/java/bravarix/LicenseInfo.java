/*
 * Holds the license for a file in a configuration directory. The license comes from a
 * LicenseProvider when that provider supplies one; otherwise it is decoded from the file. The
 * license field stays null until loadLicense runs. A provider license counts as licensed and
 * usable. Without one, a license with a program version counts as licensed, and a non-trial build
 * is still usable before the build end date.
 */
package bravarix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import com.miratra.io.PathInputSource;
import com.miratra.io.StreamSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicenseInfo extends LicenseFileBase {

  public static LicenseInfo create(@NotNull Path configDir, @NotNull String file, @Nullable LicenseProvider licenseProvider) {
    return new LicenseInfo(configDir, file, licenseProvider);
  }

  private final LicenseProvider licenseProvider;
  /**
   * Null until loadLicense runs; after that it is the provider's license, the decoded file, or
   * License.empty().
   */
  private License license;

  private LicenseInfo(@NotNull Path configDir, @NotNull String file, @Nullable LicenseProvider licenseProvider) {
    super(configDir, file);
    this.licenseProvider = licenseProvider;
  }

  @NotNull
  public License getLicense() {
    return license;
  }

  @NotNull
  public IndexPair readLicense(StreamSource source) throws LicenseException, IOException {
    // Reading a license is refused with LicenseException while a provider supplies one.
    if (hasLicenseProvider()) {
      throw new LicenseException();
    }
    try {
      return decodeLicense(source);
    } catch (LicenseException e) {
      // Any decode failure is reported as LicenseDecodeException, while IO errors pass through
      // unchanged.
      throw new LicenseDecodeException();
    }
  }

  public boolean isUsable() {
    BuildInfo buildInfo = BuildInfo.getInstance();
    if (buildInfo.isTrial()) {
      return true;
    }
    if (hasLicenseProvider()) {
      return true;
    }
    // For a non-trial build without a provider, an unlicensed copy stays usable only until the end
    // date from BuildInfo.
    return license.getProgramVersion() != null || new Date().before(buildInfo.getEndDate());
  }

  public boolean isLicensed() {
    if (hasLicenseProvider()) {
      return true;
    }
    return license.getProgramVersion() != null;
  }

  public boolean needsLicense() {
    if (BuildInfo.getInstance().isTrial()) {
      return false;
    }
    if (hasLicenseProvider()) {
      return false;
    }
    return license.getProgramVersion() == null;
  }

  public void loadLicense() {
    if (licenseProvider != null) {
      license = licenseProvider.getLicense();
      // A provider that returns null falls through to the license file.
      if (license != null) {
        return;
      }
    }
    Path path = getFile();
    // A missing or non-regular file gives an empty license, not an error.
    if (!Files.isRegularFile(path)) {
      license = License.empty();
      return;
    }
    try {
      StreamSource archiveFile = new PathInputSource(path);
      IndexPair result = decodeLicense(archiveFile);
      license = (License) result.first;
    } catch (LicenseException | IOException e) {
      final Logger LOG = LoggerFactory.getLogger("bravarix.license");
      LOG.error(e.getMessage(), e);
      license = License.empty();
    }
  }

  public boolean hasLicenseProvider() {
    // The provider is asked again on each call, so the result can change between calls.
    return licenseProvider != null && licenseProvider.getLicense() != null;
  }

  @NotNull
  private IndexPair decodeLicense(StreamSource archiveFile) throws LicenseException, IOException {
    // The first element of the returned pair is the License, as loadLicense casts it.
    final IndexPair result = loadLicense(
        archiveFile,
        "E4d-hsNMx-OAyrt-KyWef-p9KIF-ZgWxN-Ttz<T-dGHlW-n9kwZ-sSRrX-V54wt-pX9qi-bxIdF-ZX1Sx-jXtEl->7Tvb-tgevJ->qDYx-913Y5-QuvOU-Xigzg-MRztM-7dVgE-4uBMu-MI2Jv-6nT4T-TySOn-taEaI-Tpiw8-<R9e1-xmKX>-PyiNN-q7OG<-IgJ51-imQpX-PohYi-CkVyl-KkXBO-<V>Yq-wrnsz->30>j-sli73-ZuaQc-Lw<9Q-7>N24-FX12M-w4gIn->mlX0-pEIAz-xmRM6-WLyA7-AbIRC-ghmfL-teCFJ-rfBCl-YvVYC-uXPKI-m<j8y-<57Bs-BRmRM-jioDt-QDtlt-a02ll-E0dGy-2qV52-9ABHT-zhWGD-0LhoB-WQRg1-vbnaY-qOIka-RwtXI-sjS9o-VhH2J-R>QLQ-rSC6w-s4Amq-1nrUu-2<VSk-QOEwn-e7od0-evVTR-3i>3w-H8Gia-nKXYs-DnLHq-YsBFN-EilmY-qGeE3-Aecyd-UESh6-zU0EL-Hj5KE-5wxuP-mbSta-eg2Qb-oNNSl-UijRW-dL5>k-qc3Ha->BEPq-nToI9-P6FWh-YtrAo-dpChg-RX3Ei-iFycd-xa14J-sopxk-Dyibr-qY3MA-bUXDv-tMWEG-SA3RY-YPgMJ-PYAeb-5Vgtj-svZba-pX0fS-0AP3w-nXBhv-yh4r3-vPLW<-yAi4X-ct0Li-6n8uC-eJqbm-zwLjk-Ocvd1-azQxC-rzWm<-CnIBB-Caqpy-faLaz-32qD5-IJbci-6Volb",
        "2r-0UGqw-R2xWn-xGoBf-31mVu-8gRik-PCwKK-QADte-Rjzsa-Rf1Xs-oWuFF-9vMa5-jmr2W-Jfped-VvadA-cWJQ1-a9LZ2-O3ICX-lxqcR-L9bNI-<p>gw-dMk5j-7WqTA-lpOzX-kE>gC-wUTCD-xldxg-lw65O-0MrAA-K>gEh-BL37J-Mhzds-Gm2>Z-HsUd<-udEXh-IotKw-49s00-mbISO-a3eEo-6w3Hk-f5ciN-1bjkj-Ijygf-7NqQo-aj>6v-fWoqU-hvctv-eCi5K-LySgU-Rs3Ly-aFj2I-QXhca-r3TLA-eOFxu-vYIIj-Ot55L->MEeF-JYgqK-gf7mJ-ebr0P-4q5dV-axQyw-eT5I2-8vnwl-v8Sgc-3a6ek-<sduf-x4Amx-R6tdh",
        true
    );
    return result;
  }
}
