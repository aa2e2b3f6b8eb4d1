/*
 * Shows a survey offer as a notification with a vote button and remind-later and never-again
 * entries, and reacts to the commands those buttons send.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class SurveyNotification extends NotificationItem {
  private final String voteLabel;
  private final String skipLabel;
  final Survey survey;
  final UpdateNotifier2 owner;

  SurveyNotification(UpdateNotifier2 updateNotifier, String key, String subKey, String message, NotificationType type, NotificationTarget target, boolean closable, NotificationManager manager, Survey survey) {
    super(key, subKey, message, type, target, closable, manager);
    // The command keys are derived once here and must match the strings compared in
    // executeCommand.
    this.voteLabel = toCommandKey("vote");
    this.skipLabel = toCommandKey("skip");
    this.owner = updateNotifier;
    this.survey = survey;
  }

  @Override
  public void apply(@NotNull CellRenderer2 noticeBuilder) {
    noticeBuilder.append(this.survey.getDetails());
    noticeBuilder.appendNewlines(2);
    addButton(this.survey.getVoteButtonText(), this.voteLabel, noticeBuilder);
    addSeparator(noticeBuilder);
    addRemindLater(noticeBuilder);
    addSeparator(noticeBuilder);
    addNeverAgain(noticeBuilder);
  }

  @Override
  public void executeCommand(@NotNull String builderDesc) {
    // Voting opens the survey with a callback that dismisses the notification when it fires; until
    // then setDismissed(false) keeps it active. Unknown commands fall through to the base class.
    if (builderDesc.equals(this.voteLabel)) {
      SurveyLauncher.open(this.survey, this.owner.updateService, () -> {
        setDismissed(true);
      }, UiThread.getMainWindow().getShell());
      setDismissed(false);
    } else if (builderDesc.equals(this.skipLabel)) {
      setDismissed(true);
    } else {
      super.executeCommand(builderDesc);
    }
  }

  @Override
  protected void remindLater() {
    // Remind-later moves the notification to state 1 instead of dismissing it.
    changeState(1);
  }

}
