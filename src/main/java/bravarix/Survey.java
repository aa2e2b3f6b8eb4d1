/*
 * Parses a survey from a UTF-8 properties stream into an immutable object whose getters only
 * return the parsed values. If a required key is missing or the URL cannot be parsed, read fails
 * with an IOException.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * A survey that the update server offers: read from properties {@code id}, {@code message},
 * {@code details}, {@code vote}, {@code url} (where the answers are posted) and
 * {@code question.<n>.key}/{@code question.<n>.text} for n = 1, 2, ...
 */
public final class Survey {
  private final String id;
  private final String message;
  private final String details;
  private final String voteButtonText;
  private final URL url;
  private final List<SurveyQuestion> questions;

  private Survey(String id, String message, String details, String voteButtonText, URL url, List<SurveyQuestion> questions) {
    this.id = id;
    this.message = message;
    this.details = details;
    this.voteButtonText = voteButtonText;
    this.url = url;
    this.questions = questions;
  }

  @NotNull
  public static Survey read(@NotNull InputStream in) throws IOException {
    final Properties properties = new Properties();
    properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    final List<SurveyQuestion> questions = new ArrayList<>();
    // Questions are numbered from 1 and read until the first missing key, so a gap ends the list;
    // e.g. keys for 1, 2 and 4 give two questions. A key without its text fails.
    for (int i = 1; properties.getProperty("question." + i + ".key") != null; i++) {
      questions.add(new SurveyQuestion(properties.getProperty("question." + i + ".key"), required(properties, "question." + i + ".text")));
    }
    // Details default to empty and the button text to 'Take the Survey'; new URL throws
    // MalformedURLException, which is itself an IOException.
    return new Survey(required(properties, "id"), required(properties, "message"), properties.getProperty("details", ""),
        properties.getProperty("vote", "Take the Survey"), new URL(required(properties, "url")), Collections.unmodifiableList(questions));
  }

  /**
   * Returns the value of a key that must be present, or throws an IOException naming the missing
   * key.
   */
  private static String required(Properties properties, String key) throws IOException {
    final String value = properties.getProperty(key);
    if (value == null) {
      throw new IOException("The survey lacks '" + key + "'.");
    }
    return value;
  }

  @NotNull
  public String getId() {
    return id;
  }

  @NotNull
  public String getMessage() {
    return message;
  }

  @NotNull
  public String getDetails() {
    return details;
  }

  @NotNull
  public String getVoteButtonText() {
    return voteButtonText;
  }

  @NotNull
  public URL getUrl() {
    return url;
  }

  @NotNull
  public List<SurveyQuestion> getQuestions() {
    return questions;
  }
}
