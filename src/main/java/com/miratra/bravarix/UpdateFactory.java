/*
 * Builds the two objects used for online update checks. createCheck first makes sure the usage
 * state has a user id, then assembles the request: a query URL carrying build, platform, Java and
 * reporting details, a set of tags, the user's email and preferences, and a pair of decoded
 * values. createUpdater takes such a request and wires it, with a changelog notifier and a context
 * of build, preferences and client details, into an UpdateChecker aimed at the latest-release
 * address for the build's channel. Both methods use the same encoding of the user id.
 */
package com.miratra.bravarix;

import com.miratra.common.io.ByteSource;
import com.miratra.io.FileUtil;
import com.miratra.common.io.TextCodec;
import com.miratra.sc.application.ApplicationRestarter;

import bravarix.AuthContext;
import bravarix.BuildInfo;
import bravarix.CheckRequest;
import bravarix.ActionException;
import bravarix.ClientInfo;
import bravarix.ClientInfoAdapter;
import bravarix.DebugFlags;
import bravarix.IndexPair;
import bravarix.JavaInfo;
import bravarix.NotificationManager;
import bravarix.OsType;
import bravarix.ProcessRunner;
import bravarix.ReportChoice;
import bravarix.Settings;
import bravarix.StringUtil;
import bravarix.UpdateContext;
import bravarix.UpdatePrefs;
import bravarix.UserIdentity;
import bravarix.UsageState;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpdateFactory {

	public static bravarix.UpdateChecker createUpdater(
			final NotificationManager notificationHandler,
			final ProcessRunner processRunner,
			final ApplicationRestarter applicationRestarter,
			final CheckRequest request,
			final ClientInfo ci,
			final UsageState usageState
	) {
		BuildInfo buildInfo = BuildInfo.getInstance();
		// Trial builds read "/changelog-eap.txt", others "/changelog.txt", under a base address
		// that settings can override.
		String changelogName = "/changelog" + (BuildInfo.getInstance().isTrial() ? "-eap" : "") + ".txt";
		String updateBase = Settings.getString("updateCheck.baseUrl", "https://www.vendor.example/bravarix");
		String changelogUrl = updateBase + changelogName;
		String autoupdated = updateBase + "/autoupdated?id=";
		// The request supplies the preferences and auth for this shared context and is also handed
		// to the checker itself.
		UpdateContext context = new UpdateContext(
				null,
				buildInfo,
				request.getPrefs(),
				request.getAuth(),
				new ClientInfoAdapter(ci), processRunner);
		// The autoupdate address gets the encoded user id and ends with an empty build parameter;
		// no license is passed.
		ChangelogUpdater changelogUpdater = new ChangelogUpdater(
				notificationHandler,
				applicationRestarter,
				changelogUrl,
				autoupdated + encodeUserId(usageState) + "&build=",
				context,
				null,
				buildInfo);
		String updateCheckUrl = "https://vendor.example/updates/bravarix/";
		String latestPrefix = updateCheckUrl + "latest-";
		// The last argument is the latest prefix plus the build channel name, so a channel named X
		// gives an address ending in "latest-X".
		final bravarix.UpdateChecker checker = new bravarix.UpdateChecker(changelogUpdater, request, null, context, processRunner,
				latestPrefix + BuildInfo.getInstance().getBuildChannel());
		return checker;
	}

	private static String encodeUserId(@Nullable UsageState usageState) {
		// A missing state or uid becomes an empty string, so this works even before an id exists.
		final String userId = StringUtil.nullToEmpty(usageState != null ? usageState.getUid() : null);
		// The id is cut to at most 10 characters and then passed to padAt with width 10, position
		// 0 and the character '0'.
		return StringUtil.padAt(
				StringUtil.truncate(userId, 10),
				10,
				0,
				'0'
		);
	}

	@NotNull
	public static CheckRequest createCheck(
			final UsageState usageState,
			final ReportChoice reportChoice,
			final UpdatePrefs prefs,
			final AuthContext auth,
			final String source
	) {
		// Must run first so encodeUserId below sees the stored id rather than a missing one.
		ensureUserId(usageState);

		final BuildInfo buildInfo = BuildInfo.getInstance();
		// The same type value goes into the query and into the request.
		final String type = "free";
		final String userId = encodeUserId(usageState);

		final IndexPair blobResult = new IndexPair(
				TextCodec.decode("4nY-iCH<O-tXFRt-lOBIX-0iBIv-xLMem-nFKf4-fS48i-P5eM1-FFRq<-q6MWi-BbBoF-f6urL-<d6YB-avfUK-oQUdr-F<XpE-eJIfH-Fprmc-SW>kT-yAO2m-51vD1-vvN9R-o8oT6-NQoH>-CJGq2-8dt68-19kqZ-dGYOX-Lp04G-D6a5t-kobXo-F3t3Z-XXJgZ-f98U5-nECQA-9Zab9-UzHOu-BHmYh-S9tyU-OYCcB-ZBNmF-HMrFG-M9F6o-Mjqz0-WqHuv-9jCFB-UCIb9-tF7gb-j0t7g-XFHWK-b>aaO-0zgss-jRji>-UKex9-t0NfM-<7b3Q-8DtnC-ykBHn-etxqO-QANz3-8BGAJ-7JI7N-PV55g-fwiED-2GYCv-cbgnc-<8pNq-DR4C6-e43GP-fmDy7-nkcJR-HoNi3-QEnlb-Hllo<-mnQJr-2N9M3-s3mGb-pAXiM-kEEf8-IVOTG-sCsmE-gA<qW-26Xpk-g84Ig-Fb3yB-N6d4E-tyx4u-AuZYs-o9b23-PUK4b-7yZ6H-5Sk8v-i0DhC-lS>pM-yDv7u-AXx99-dqCnM-mhQ3n-KUsmT-KkhME-NLGMO-72LU9-ugmpj-YnHL1-pooT6-JB88i-gjTZ9-rwkrp-7m>ua-YVblC-3cuLi-5hLJa-qnrdB-EY>wH-xiRnW-qDVWE-5CVB5-J4PW2-P<TAI-XfOiw-mkiyT-O4CHa-2<1DF-lgUk1-qYOX8-uIX2y-rA2z<-LmQMh-DyDl0-jblcx-trA1M-yDhmD-L<kzJ-aVKoW-bTVpf-wPy7Z"),
				TextCodec.decode("3<-EcUAR-jUJnw-0xIJ6-mW2dy-GmTUq-Uaeye-0<bvM-b10ll-M2YWm-L5roU-thkVX-adi0q-XJOIY-ODfXF-XA>3N-sczc9-epjS1-0mjRj-SJMUO-1y3PW-aSOXe-6uVtO-HDMyE-CEQki-vNnGV-BAoIf-hOvdI-gff10-Ev<Iy-UUNbR-5BQG3-mM4U>-O7eot-yevRM-LlXZR-5Ichy-62wHx-r2x6>-ptWES->oFXY-dtXaf-Qxtwf-2FLO<-IKmj>-IohR0-zPuTi-UQ7w0-DQqpK-kRC1R-WEzv2-zwhrN-pDVD0-BndqP-lR8Sj-j7KG6-0R3S>-lJz5p-wDtqv-yl9Pk->7zVH-B7Zsx-YOfkN->ZrdL-iPLkH-NdH4a-3dbXS-YUf3f-gFGpB"));
		final URL url = buildUrl(type, userId, buildInfo, reportChoice, source);
		Set<String> tags = new HashSet<String>();
		// Windows is tagged "win"; other systems use their OsType id. Tags are a set, so a
		// repeated value would be kept once.
		tags.add(OsType.CURRENT == OsType.WINDOWS ? "win" : OsType.CURRENT.getId());
		tags.add("update-check-v2");
		tags.add("build-" + buildInfo.getBuildNumber());
		tags.add("version-" + buildInfo.getVersion());
		return new CheckRequest(
				url, buildInfo, type, tags, userId, UserIdentity.getEmail(), prefs, auth, "checking", blobResult);
	}

	private static void ensureUserId(@NotNull final UsageState usageState) {
		// An existing id is never replaced.
		if (usageState.getUid() != null) {
			return;
		}
		final String id;
		final String identity = UserIdentity.getSignature();
		if (identity != null) {
			String id1 = null;
			try {
				// The digest of the identity's bytes, in the platform default charset, is read as
				// a signed big integer; abs makes it non-negative before printing in base 32 and
				// keeping at most 12 characters.
				final BigInteger bytes = new BigInteger(FileUtil.computeDigest(new ByteSource(identity.getBytes())));
				id1 = StringUtil.truncate(bytes.abs().toString(32), 12);
				// A leading '0' becomes '1' while the length stays the same.
				if (id1.startsWith("0")) {
					id1 = "1" + id1.substring(1);
				}
			}
			catch (NoSuchAlgorithmException ignore) {
			}
			catch (NumberFormatException ignore) {
			}
			catch (IOException ignore) {
			}
			// id1 is still null here if hashing or conversion failed; an empty digest, for
			// example, makes BigInteger throw NumberFormatException.
			id = id1;
		}
		else {
			id = null;
		}

		// Without a usable hash the id is "x" plus at most 11 characters of a random long's
		// absolute value; base-32 digits run only from 0 to v, so a hash-based id never contains
		// 'x'.
		final String generatedId = id != null ? id : "x" + StringUtil.truncate(String.valueOf(Math.abs(new Random().nextLong())), 11);

		usageState.setUid(generatedId);
	}

	@NotNull
	private static URL buildUrl(
			@NotNull final String type,
			@NotNull final String userId,
			@NotNull final BuildInfo buildInfo,
			@NotNull final ReportChoice reportChoice,
			@NotNull final String source) {
		try {
			final StringBuilder sb = new StringBuilder();
			sb.append("https://www.vendor.example/bravarix/autoupdate?");

			sb.append("type=");
			appendParam(type, sb);
			sb.append("&version=");
			appendParam(buildInfo.getVersion(), sb);
			sb.append("&build=");
			appendParam(String.valueOf(buildInfo.getBuildNumber()), sb);

			sb.append("&os=");
			appendParam(Settings.osName, sb);

			sb.append("&osv=");
			appendParam(Settings.osVersion, sb);

			sb.append("&java=");
			appendParam(JavaInfo.getJavaVersion(), sb);

			// In debug mode the value gets a "debugging-" prefix, giving "debugging-on" or
			// "debugging-off".
			sb.append("&bugtraces=");
			if (DebugFlags.debug) {
				appendParam("debugging-", sb);
			}
			appendParam(reportChoice.isSelected() ? "on" : "off", sb);

			// Anonymous mode leaves the id parameter out entirely.
			if (!DebugFlags.anonymous) {
				sb.append("&id=");
				appendParam(userId, sb);
			}

			sb.append("&source=");
			appendParam(source, sb);

			// The assembled query goes through UpdateChecker.getUpdateCheckUrl before being parsed
			// as a URL.
			return new URL(bravarix.UpdateChecker.getUpdateCheckUrl(sb.toString()));
		}
		catch (MalformedURLException e) {
			// Both checked failures are rethrown as ActionException, which this method does not
			// declare, so callers see an unchecked exception.
			throw new ActionException(e);
		}
		catch (UnsupportedEncodingException e) {
			throw new ActionException(e);
		}
	}

	private static void appendParam(@Nullable String value, @NotNull StringBuilder sb) throws UnsupportedEncodingException {
		// A null value adds nothing, leaving the key with an empty value, such as "&osv=" when the
		// version is unknown.
		if (value == null) {
			return;
		}
		// Encoded as UTF-8, so spaces become '+' and characters like '&' are escaped and cannot
		// break the query.
		sb.append(URLEncoder.encode(value, "UTF-8"));
	}

}
