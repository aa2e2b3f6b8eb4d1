/*
 * Runs one update check. The constructor fixes the request URL and collects the tags a product
 * element may match. run downloads and parses the update XML, keeps the product elements for this
 * product, and merges their version, major, info and survey entries into one result. That result,
 * or the IOException that stopped the download, goes to the subclass through notifyResult at most
 * once; an AlreadyDoneException cancels the check with no report. Entries are also passed through
 * isDensitySatisfied, which limits them to a hash-chosen share of users, and the parse helpers
 * return null for malformed elements so one bad entry is only skipped.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.miratra.io.FileUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class UpdateCheck implements Runnable {
  private static final Logger LOG = LoggerFactory.getLogger("q.application.update");

  /**
   * Debug setting that makes isDensitySatisfied accept every rule, so rollout limits are ignored.
   */
  private static final boolean forceUpdateDensity = Settings.getBoolean("debug.updateCheck.forceUpdateDensity", false);
  /**
   * Debug setting that appends "-debug" to the product id in run, so only product elements with
   * that suffixed id match.
   */
  private static final boolean debugProductRoot = Settings.getBoolean("debug.updateCheck.debugProductRoot", false);

  /**
   * Shared yyyy-MM-dd parser for every date in the update XML; it is wrapped by
   * FormatUtils.threadSafe because a plain SimpleDateFormat must not be shared between threads.
   */
  private static final DateFormat dateFormat = FormatUtils.threadSafe(new SimpleDateFormat("yyyy-MM-dd"));

  /**
   * True for a check the user started. It selects the "manual" URL parameter, and it lets rules
   * with update-density-manual bypass the density limit.
   */
  private final boolean manual;
  private final URL url;
  /**
   * Tags tested against a product element's match attribute: the product tag, any extra tags, and
   * "mode-" followed by the current mode's id.
   */
  private final Set<String> productMatchTags;
  private final CheckRequest params;
  private final ProxySettings network;
  private final HttpContext httpContext;
  private final DialogListener2 dialogListener;

  /**
   * Receives either the merged result or the download failure. When checkException is non-null,
   * every other result argument is null. When no product element matches, every argument except
   * url is null.
   */
  protected abstract void notifyResult(URL url,
                                       @Nullable ProductVersion version,
                                       @Nullable MajorVersion major,
                                       @Nullable List<UpdateInfo> infos,
                                       @Nullable Survey survey,
                                       @Nullable IOException checkException);

  /**
   * Always returns a ListenerUpdateCheck that forwards results to updateListener. Note that the
   * constructor takes the request before the dialog listener and takes the update listener last.
   */
  public static UpdateCheck create(boolean manual,
                                   ProxySettings network,
                                   @NotNull HttpContext httpContext,
                                   Map<String, String> extraParams,
                                   @NotNull UpdateListener updateListener,
                                   @NotNull CheckRequest request,
                                   @Nullable DialogListener2 dialogListener) {
    return new ListenerUpdateCheck(manual, network, httpContext, extraParams, request, dialogListener, updateListener);
  }

  protected UpdateCheck(boolean manual,
                        @NotNull ProxySettings network,
                        @NotNull HttpContext httpContext,
                        Map<String, String> extraParams,
                        @NotNull CheckRequest params,
                        @Nullable DialogListener2 dialogListener) {
    this.manual = manual;
    // The URL is computed once here, so later changes to the prefs mode or to the previous check
    // time do not affect this check.
    this.url = buildCheckUrl(params.getUrl(), params.getUpdatePrefs(), manual, params.getParamName(), extraParams);
    // A set, so a tag repeated across these sources counts once.
    this.productMatchTags = new HashSet<>();
    productMatchTags.add(params.getProductTag());
    productMatchTags.addAll(params.getExtraTags());
    productMatchTags.add("mode-" + params.getUpdatePrefs().getMode().getId());
    this.params = params;
    this.network = network;
    this.httpContext = httpContext;
    this.dialogListener = dialogListener;
  }

  @Override
  public void run() {
    // An AlreadyDoneException thrown anywhere below ends the check without any notifyResult call.
    try {
      UpdateDocument document;
      try {
        document = readDocument(url, params.getUserAgent(), network, params.getAuthContext(), httpContext, dialogListener);
      } catch (IOException e) {
        LOG.error(e.getMessage(), e);
        notifyResult(url, null, null, null, null, e);
        return;
      }
  
      AppBuildInfo buildInfo = params.getBuildInfo();
      UpdatePrefs updatePrefs = params.getUpdatePrefs();
      // The check counts as done once the document is read, even if no product element matches.
      // wasCheckedRecently later relies on this time and build.
      updatePrefs.markChecked(buildInfo);
      String productId = buildInfo.getProductId() + (debugProductRoot ? "-debug" : "");
      List<ParsedNode> productRules = UpdateCheck.filterProducts(document.getRoot(), productId, productMatchTags);
  
      // With no matching product, infos is reported as null. This differs from the empty list
      // passed when products match but no info qualifies.
      if (productRules.isEmpty()) {
        LOG.info("No product information for '" + productId + "' found.");
        notifyResult(url, null, null, null, null, null);
        return;
      }
  
      // Several product elements can match, and their results are merged: the highest newer build,
      // the first major that differs, every info that qualifies, and the first survey that loaded.
      List<UpdateInfo> infos = new ArrayList<>();
      ProductVersion version = null;
      MajorVersion major = null;
      Survey survey = null;
      for (ParsedNode productRule : productRules) {
        ProductVersion productVersion = UpdateCheck.findVersion(productRule);
        MajorVersion currentMajor = UpdateCheck.findMajor(productRule);
        List<UpdateInfo> infoList = UpdateCheck.findInfos(productRule);
        SurveyLink surveyLink = UpdateCheck.findSurvey(productRule);
  
        Survey localSurvey = null;
        if (surveyLink != null) {
          // The survey body is fetched from its own location with the same connection settings. A
          // failed fetch, including a malformed location, only loses the survey.
          try (InputStream inputStream = openConnection(new URL(surveyLink.getLocation()), params.getUserAgent(), network, params.getAuthContext(), httpContext, dialogListener)) {
            localSurvey = Survey.read(inputStream);
          } catch (IOException e) {
            LOG.error(e.getMessage());
          } catch (AlreadyDoneException cancelled) {
            LOG.info("Update-check cancelled.");
            return;
          }
        }
  
        int currentBuild = buildInfo.getBuildNumber();
        // Example: with current build 100, rules offering 105 and then 110 leave version at 110. A
        // rule offering build 100 or lower is ignored.
        if (productVersion != null && productVersion.getBuild() > currentBuild) {
          if (version == null || productVersion.getBuild() > version.getBuild()) {
            LOG.info("Newer version " + productVersion.getName() + " found.");
            version = productVersion;
          }
        }
  
        // Only the first major whose version differs from the running major version is kept; later
        // rules cannot replace it.
        if (currentMajor != null && major == null) {
          if (!currentMajor.getVersion().equals(buildInfo.getMajorVersion())) {
            LOG.info("New rootMajor version " + currentMajor.getVersion() + " found.");
            major = currentMajor;
          }
        }
  
        for (UpdateInfo currentInfo : infoList) {
          String id = currentInfo.getId();
          // Infos are density-filtered one by one here, whereas version and major are filtered
          // only after the merge.
          if (!isDensitySatisfied(currentInfo.getUpdateRule())) {
            LOG.debug("Update density not satisfied for info '" + id + "'");
            continue;
          }
          LOG.info("Info " + id + " found.");
          infos.add(currentInfo);
        }
  
        if (localSurvey != null && survey == null) {
          LOG.info("Survey '" + localSurvey.getId() + "' found.");
          survey = localSurvey;
        }
      }
  
      // Density is tested only on the chosen highest build. If it fails, no version is reported,
      // even though a lower newer build from another rule might have passed.
      if (version != null && !isDensitySatisfied(version.getUpdateRule())) {
        LOG.debug("Update density not satisfied for new version.");
        version = null;
      }
  
      if (major != null && !isDensitySatisfied(major.getUpdateRule())) {
        LOG.debug("Update density not satisfied for new major version.");
        major = null;
      }
  
      // On this path infos is never null, though it may be empty.
      notifyResult(url, version, major, infos, survey, null);
    } catch (AlreadyDoneException e) {
      LOG.info("Update-check cancelled.");
    }
  }

  /**
   * Returns true for a missing rule, the debug override, a manual check whose rule allows manual,
   * an unknown user id, densityMax 0, or a hashing error. Otherwise the user passes only when hash
   * mod densityMax is below density. Example: density 25 and densityMax 100 admit remainders 0 to
   * 24, about a quarter of hashes. Density 0 with a nonzero max admits nobody.
   */
  private boolean isDensitySatisfied(@Nullable UpdateRule densityRule) {
    if (densityRule == null || forceUpdateDensity) {
      return true;
    } else if (densityRule.isManualAllowed() && manual) {
      return true;
    } else {
      String userId = params.getUserId();

      if (userId == null) {
        return true;
      }

      int density = densityRule.getDensity();
      int densityMax = densityRule.getDensityMax();

      // This branch also avoids BigInteger.mod, which throws ArithmeticException for a zero
      // modulus.
      if (densityMax == 0) {
        return true;
      }

      // the user's hash decides whether the user is within the first density of densityMax buckets
      try {
        BigInteger hash = UserBucket.of(Collections.singletonList(userId)).getHash();
        BigInteger value = hash.mod(BigInteger.valueOf(densityMax));
        return value.compareTo(BigInteger.valueOf(density)) < 0;
      } catch (IOException e) {
        LOG.error(e.getMessage(), e);
        return true;
      }
    }
  }

  /**
   * Without a dialog listener, the stream comes from Connections.connect through FileUtil and
   * userAgent is unused. With a listener, Connections.openStream receives both. The caller owns
   * the returned stream and must close it.
   */
  private static InputStream openConnection(URL infoUrl,
                                            String userAgent,
                                            ProxySettings network,
                                            AuthContext authContext,
                                            HttpContext httpContext,
                                            @Nullable DialogListener2 dialogListener) throws AlreadyDoneException, IOException {
    InputStream inputStream;
    LOG.debug("Connecting to " + infoUrl);

    if (dialogListener == null) {
      inputStream = FileUtil.openInputStream(Connections.connect(infoUrl, network, authContext, httpContext, true));
    } else {
      inputStream = Connections.openStream(userAgent, infoUrl, network, authContext, httpContext, dialogListener, true);
    }
    return inputStream;
  }

  /**
   * Reads the whole XML document from url. Parse errors become an IOException naming only protocol
   * and host, so run handles them like network failures. The stream is closed in every case by
   * try-with-resources.
   */
  private static UpdateDocument readDocument(
          final URL url,
          String userAgent,
          ProxySettings network,
          @NotNull AuthContext authContext,
          @NotNull HttpContext httpContext,
          @Nullable DialogListener2 dialogListener) throws AlreadyDoneException, IOException {
    try (InputStream inputStream = openConnection(url, userAgent, network, authContext, httpContext, dialogListener)) {
      try {
        return new XmlReader(inputStream).read();
      } catch (ParseException2 e) {
        throw new IOException("Problem while reading from " + url.getProtocol() + "://" + url.getHost(), e);
      }
    }
  }

  /**
   * Keeps product children whose id equals productId and whose optional match attribute fits
   * productMatchTags. Without match-type "or", every listed tag must be present; with it, one
   * shared tag is enough. A matching element marked match-done="true" stops the scan, so product
   * elements after it are never considered.
   */
  @NotNull
  private static List<ParsedNode> filterProducts(ParsedNode document, String productId, Set<String> productMatchTags) {
    List<ParsedNode> productRules = XmlQuery.getChildren(document, "product");

    List<ParsedNode> result = new ArrayList<>();
    for (ParsedNode productRule : productRules) {
      String attrProductId = productRule.getAttribute("id");

      // Elements without an id never match.
      if (attrProductId == null || !Objects.equals(productId, attrProductId)) {
        continue;
      }

      String match = productRule.getAttribute("match");
      // No match attribute means the element applies regardless of tags, and any match-done on
      // such an element is not consulted.
      if (match == null) {
        result.add(productRule);
        continue;
      }

      Set<String> tagSet = new HashSet<>();
      // The match text is split on commas by StringUtil.splitKeepDelims, and each piece is
      // trimmed.
      for (String tag : (List<String>) StringUtil.splitKeepDelims(match, ",", false)) {
        tagSet.add(tag.trim());
      }

      String matchType = productRule.getAttribute("match-type");
      // Any match-type other than exactly "or", including none, requires all tags.
      boolean matchAny = "or".equals(matchType);

      boolean matches = (matchAny && CollectionUtil.intersects(tagSet, productMatchTags))
          || (!matchAny && productMatchTags.containsAll(tagSet));

      if (matches) {
        result.add(productRule);

        String matchDone = productRule.getAttribute("match-done");
        if ("true".equals(matchDone)) {
          break;
        }
      }
    }

    return result;
  }

  /**
   * Returns the single parsable version child. Unparsable elements are skipped, and two or more
   * parsable ones count as ambiguous and yield null rather than picking one.
   */
  @Nullable
  private static ProductVersion findVersion(ParsedNode productNode) {
    List<ProductVersion> versions = new ArrayList<>();
    for (ParsedNode versionNode : XmlQuery.getChildren(productNode, "version")) {
      ProductVersion productVersion = parseVersion(versionNode);
      if (productVersion == null) {
        continue;
      }
      versions.add(productVersion);
    }

    if (versions.size() >= 2) {
      LOG.warn("Multiple versions found.");
      return null;
    } else {
      return versions.isEmpty() ? null : versions.get(0);
    }
  }

  /**
   * Same rule as findVersion: one parsable major child or null.
   */
  @Nullable
  private static MajorVersion findMajor(ParsedNode productNode) {
    List<MajorVersion> majors = new ArrayList<>();
    for (ParsedNode majorVersionNode : XmlQuery.getChildren(productNode, "major")) {
      MajorVersion majorVersion = parseMajor(majorVersionNode);
      if (majorVersion == null) {
        continue;
      }
      majors.add(majorVersion);
    }

    if (majors.size() >= 2) {
      LOG.warn("Multiple majors found.");
      return null;
    } else {
      return majors.isEmpty() ? null : majors.get(0);
    }
  }

  /**
   * Collects every parsable info child, followed by every parsable infoext child; both kinds are
   * parsed by parseInfo.
   */
  @NotNull
  private static List<UpdateInfo> findInfos(ParsedNode productNode) {
    List<UpdateInfo> infos = new ArrayList<>();
    for (ParsedNode infoNode : XmlQuery.getChildren(productNode, "info")) {
      UpdateInfo info = parseInfo(infoNode);
      if (info == null) {
        continue;
      }
      infos.add(info);
    }

    for (ParsedNode infoNode : XmlQuery.getChildren(productNode, "infoext")) {
      UpdateInfo info = parseInfo(infoNode);
      if (info == null) {
        continue;
      }
      infos.add(info);
    }

    return infos;
  }

  /**
   * Same rule as findVersion: one parsable survey child or null.
   */
  @Nullable
  private static SurveyLink findSurvey(ParsedNode productNode) {
    List<SurveyLink> surveys = new ArrayList<>();
    for (ParsedNode surveyNode : XmlQuery.getChildren(productNode, "survey")) {
      SurveyLink surveyLink = parseSurvey(surveyNode);
      if (surveyLink == null) {
        continue;
      }
      surveys.add(surveyLink);
    }

    if (surveys.size() >= 2) {
      LOG.warn("Multiple surveys found.");
      return null;
    } else {
      return surveys.isEmpty() ? null : surveys.get(0);
    }
  }

  /**
   * build and name are read as required children; location, message, note and date are optional.
   * Any parse, number or URL error is logged as a warning, and the whole version is dropped by
   * returning null.
   */
  @Nullable
  private static ProductVersion parseVersion(ParsedNode versionNode) {
    Assertions.assertTrue(versionNode.getName().equals("version"));

    try {
      int versionCode = getRequiredInt(versionNode, "build");
      String versionName = getText(versionNode, "name");
      URL url = getUrl(versionNode, "location");
      String desc = getOptionalText(versionNode, "message");
      String rule = getOptionalText(versionNode, "note");
      Date date = getOptionalDate(versionNode, "date");
      UpdateRule updateRule = parseUpdateRule(versionNode, date);
      return new ProductVersion(versionCode, versionName, url, desc, rule, updateRule);
    } catch (ParseException2 | NumberFormatException | MalformedURLException | ParseException e) {
      LOG.warn(e.getMessage(), e);
      return null;
    }
  }

  /**
   * An element without update-url has no rule, which isDensitySatisfied treats as satisfied.
   * Missing delay, density and density-max default to 0, so a rule with only update-url passes
   * through the densityMax 0 branch. update-density-manual defaults to true. The rule carries the
   * parent's date, which may be null.
   */
  @Nullable
  private static UpdateRule parseUpdateRule(ParsedNode parent, @Nullable Date parentDate) throws ParseException2, MalformedURLException {
    URL url = getUrl(parent, "update-url");
    if (url == null) {
      return null;
    } else {
      int delay = getIntOrDefault(parent, "update-delay", 0);
      int density = getIntOrDefault(parent, "update-density", 0);
      int densityMax = getIntOrDefault(parent, "update-density-max", 0);
      boolean manual = getBoolean(parent, "update-density-manual", true);
      return new UpdateRule(url, parentDate, delay, density, densityMax, manual);
    }
  }

  /**
   * id, date, message and a note child are required, while location and the update rule are
   * optional. Failures are logged only at debug level, whereas versions are logged as warnings.
   */
  @Nullable
  private static UpdateInfo parseInfo(ParsedNode infoNode) {
    Assertions.assertTrue(infoNode.getName().equals("info") || infoNode.getName().equals("infoext"));

    try {
      String id = getText(infoNode, "id");
      Date date = getDate(infoNode, "date");
      URL url = getUrl(infoNode, "location");
      String desc = getText(infoNode, "message");
      String tip = readNote(infoNode);
      UpdateRule rule = parseUpdateRule(infoNode, date);
      return new UpdateInfo(id, date, url, desc, tip, rule);
    } catch (ParseException2 | ParseException | MalformedURLException | NumberFormatException e) {
      LOG.debug(e.getMessage(), e);
      return null;
    }
  }

  /**
   * Rejoins the required note's text line by line, passing each line through StringUtil.trimChars.
   */
  private static String readNote(ParsedNode infoNode) throws ParseException2 {
    ParsedNode noteNode = Assertions.notNull(XmlQuery.getChild(infoNode, "note", true));
    String text = Assertions.notNull(noteNode.getText());

    StringBuilder builder = new StringBuilder();
    for (String line : (List<String>) StringUtil.splitLines(text, false)) {
      // The separator goes before every line except the first, so no trailing newline is added.
      if (builder.length() > 0) {
        builder.append("\n");
      }
      line = StringUtil.trimChars(line, "\t", "\t ");
      builder.append(line);
    }

    return builder.toString();
  }

  /**
   * Unlike a version, a major requires date, message and note as well as version; location and the
   * update rule are optional.
   */
  @Nullable
  private static MajorVersion parseMajor(ParsedNode versionNode) {
    Assertions.assertTrue(versionNode.getName().equals("major"));

    try {
      String majorVersion = getText(versionNode, "version");
      Date date = getDate(versionNode, "date");
      URL url = getUrl(versionNode, "location");
      String desc = getText(versionNode, "message");
      String rule = getText(versionNode, "note");
      UpdateRule updateRule = parseUpdateRule(versionNode, date);
      return new MajorVersion(majorVersion, date, url, desc, rule, updateRule);
    } catch (ParseException2 | ParseException | MalformedURLException | NumberFormatException e) {
      LOG.debug(e.getMessage(), e);
      return null;
    }
  }

  /**
   * Both id and location are required. location stays a string until run turns it into a URL, and
   * run catches a malformed value as an IOException.
   */
  @Nullable
  private static SurveyLink parseSurvey(ParsedNode surveyNode) {
    Assertions.assertTrue(surveyNode.getName().equals("survey"));

    try {
      String id = getText(surveyNode, "id");
      String location = getText(surveyNode, "location");
      return new SurveyLink(id, location);
    } catch (ParseException2 e) {
      LOG.debug(e.getMessage(), e);
      return null;
    }
  }

  @NotNull
  private static String getText(ParsedNode node, String name) throws ParseException2 {
    ParsedNode child = XmlQuery.getChild(node, name, true);
    String text = child.getText();

    return text;
  }

  /**
   * Returns null when the child is absent.
   */
  @Nullable
  private static String getOptionalText(ParsedNode node, String name) throws ParseException2 {
    ParsedNode child = XmlQuery.getChild(node, name, false);
    return child != null ? child.getText() : null;
  }

  /**
   * A missing child yields null, but a present child whose text is not a URL throws
   * MalformedURLException.
   */
  @Nullable
  private static URL getUrl(ParsedNode node, String name) throws ParseException2, MalformedURLException {
    ParsedNode child = XmlQuery.getChild(node, name, false);
    return child != null ? new URL(child.getText()) : null;
  }

  /**
   * The text must be in yyyy-MM-dd form, or ParseException is thrown.
   */
  @NotNull
  private static Date getDate(ParsedNode node, String name) throws ParseException2, ParseException {
    ParsedNode child = XmlQuery.getChild(node, name, true);

    Date date = dateFormat.parse(child.getText());

    return date;
  }

  @Nullable
  private static Date getOptionalDate(ParsedNode node, String child) throws ParseException2, ParseException {
    ParsedNode childNode = XmlQuery.getChild(node, child, false);
    return childNode != null ? dateFormat.parse(childNode.getText()) : null;
  }

  /**
   * Non-numeric text throws NumberFormatException, which every caller's parse method catches.
   */
  private static int getRequiredInt(ParsedNode node, String child) throws ParseException2 {
    ParsedNode childNode = XmlQuery.getChild(node, child, true);
    return childNode != null ? Integer.parseInt(childNode.getText()) : 0;
  }

  private static int getIntOrDefault(ParsedNode node, String child, int defaultValue) throws ParseException2 {
    ParsedNode childNode = XmlQuery.getChild(node, child, false);
    return childNode != null ? Integer.parseInt(childNode.getText()) : defaultValue;
  }

  /**
   * Boolean.parseBoolean reads any text other than a case-insensitive "true" as false, so only an
   * absent child gives the default.
   */
  private static boolean getBoolean(ParsedNode node, String child, boolean defaultValue) throws ParseException2 {
    ParsedNode childNode = XmlQuery.getChild(node, child, false);
    return childNode != null ? Boolean.parseBoolean(childNode.getText()) : defaultValue;
  }

  /**
   * A file URL is returned unchanged. Otherwise the method appends each extra parameter, then
   * paramPrefix set to self, manual or the mode, then "last" plus paramPrefix set to whole hours
   * since the previous check or null. The whole string, including the base, is lower-cased and has
   * spaces turned into dashes before EmailUtil.encode, so extra parameter values change too.
   */
  private static URL buildCheckUrl(URL baseUrl, UpdatePrefs updatePrefs, boolean manual, String paramPrefix, Map<String, String> extraParams) {
    boolean self = "file".equals(baseUrl.getProtocol());
    if (self) {
      return baseUrl;
    }

    StringBuilder raw = new StringBuilder();
    raw.append(baseUrl.toString());

    // Uses & when the base already carries a query string.
    if (baseUrl.toString().contains("?")) {
      raw.append("&");
    } else {
      raw.append("?");
    }

    List<String> produkeys = CollectionUtil.toList(extraParams.keySet());
    for (String produkey : produkeys) {
      raw.append(produkey);
      raw.append("=");
      raw.append(extraParams.get(produkey));
      // Every extra pair ends with &, so the separator before paramPrefix is already in place.
      raw.append("&");
    }

    raw.append(paramPrefix);
    raw.append("=");
    // The debug self-build flag takes precedence over manual, and manual takes precedence over the
    // stored mode.
    if (DebugFlags.SELF_BUILD) {
      raw.append("self");
    } else if (manual) {
      raw.append("manual");
    } else {
      raw.append(updatePrefs.getMode());
    }

    raw.append("&last");
    raw.append(paramPrefix);
    raw.append("=");
    Date checkTime = updatePrefs.getPrevCheckTime();
    if (checkTime == null) {
      raw.append("null");
    } else {
      long delta = System.currentTimeMillis() - checkTime.getTime();
      // Integer division truncates: for example, 90 minutes is 5,400,000 ms, and 5,400,000 /
      // 3,600,000 gives 1.
      raw.append(delta / (1000 * 60 * 60));
    }

    String encoded = raw.toString().toLowerCase().replace(' ', '-');
    encoded = EmailUtil.encode(encoded, true);
    try {
      return new URL(encoded);
    } catch (MalformedURLException e) {
      // A bad resulting URL is rethrown unchecked as ActionException, so construction of the check
      // fails.
      throw new ActionException(e);
    }
  }
}
