/*
 * Builds a dialog from a Survey on a two-column grid: its details, one check box per question, a
 * comments field, a message line, and submit and cancel buttons. Submitting checks the comments,
 * copies the answers out of the widgets, disposes the dialog and hands the answers to a
 * SurveySubmitter inside a ProgressDialog. When that ends, finished either reports the error in a
 * dialog or runs the onSubmitted callback. Cancel only disposes the dialog.
 */
package bravarix;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The survey form: a check box for each question and a comments field, which must not be empty;
 * Submit posts the answers in the background and calls back when the server took them.
 */
final class SurveyLauncher {
  private final Survey survey;
  private final UpdateContext updateService;
  private final Runnable onSubmitted;
  final Shell shell;
  /**
   * Keeps the questions in survey order, so the submitted answers follow that order too.
   */
  final Map<SurveyQuestion, Button> answers = new LinkedHashMap<>();
  final Text comments;
  final Label problem;

  private SurveyLauncher(@NotNull Survey survey, @NotNull UpdateContext updateService, @NotNull Runnable onSubmitted, @Nullable Shell parent) {
    this.survey = survey;
    this.updateService = updateService;
    this.onSubmitted = onSubmitted;
    // With a parent the dialog is application-modal; without one it is a modeless top-level shell.
    shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE) : new Shell(SWT.DIALOG_TRIM | SWT.RESIZE);
    shell.setText(survey.getMessage());
    shell.setLayout(new GridLayout(2, false));

    final Label details = new Label(shell, SWT.WRAP);
    details.setText(survey.getDetails());
    details.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
    for (SurveyQuestion question : survey.getQuestions()) {
      final Button box = new Button(shell, SWT.CHECK);
      box.setText(question.getText());
      box.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
      answers.put(question, box);
    }
    // The label and the comments field share a grid row, as do the two buttons; the other widgets
    // span both columns.
    new Label(shell, SWT.NONE).setText("Comments:");
    comments = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
    final GridData commentsData = new GridData(SWT.FILL, SWT.FILL, true, true);
    commentsData.heightHint = 80;
    commentsData.widthHint = 360;
    comments.setLayoutData(commentsData);
    problem = new Label(shell, SWT.NONE);
    problem.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

    final Button submit = new Button(shell, SWT.PUSH);
    submit.setText(survey.getVoteButtonText());
    submit.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
    submit.addListener(SWT.Selection, e -> submit());
    final Button cancel = new Button(shell, SWT.PUSH);
    cancel.setText(Messages.cancelText());
    cancel.addListener(SWT.Selection, e -> shell.dispose());
    shell.setDefaultButton(submit);
    shell.pack();
    ScaleUtil.centerOnParent(shell);
  }

  /**
   * Returns the form with its shell already open; callers can reach its widgets through the
   * package-visible fields.
   */
  static SurveyLauncher open(@NotNull Survey survey, @NotNull UpdateContext updateService, @NotNull Runnable onSubmitted, @Nullable Shell parent) {
    final SurveyLauncher form = new SurveyLauncher(survey, updateService, onSubmitted, parent);
    form.shell.open();
    return form;
  }

  /**
   * Posts the answers unless the comments field is empty; false when the form refused.
   */
  boolean submit() {
    // Text made only of whitespace counts as empty, e.g. '  ' is refused and the problem label
    // says why.
    final String text = comments.getText().trim();
    if (text.isEmpty()) {
      problem.setText("Please enter your comments.");
      comments.setFocus();
      return false;
    }
    final Map<SurveyQuestion, Boolean> values = new LinkedHashMap<>();
    // The answers are read before the shell is disposed, since a disposed widget can no longer be
    // queried.
    answers.forEach((question, box) -> values.put(question, box.getSelection()));
    final DialogListener2 context = UiThread.getActionContext();
    shell.dispose();
    ProgressDialog.show(new SurveySubmitter(survey, values, text, this::finished, updateService, context),
        updateService.getExecutor(), survey.getMessage(), false, false, context);
    return true;
  }

  @NotNull
  private UiAction finished(@Nullable IOException error) {
    return context -> {
      // String.valueOf shows 'null' instead of failing when the exception carries no message.
      if (error != null) {
        Dialogs.showAsync("qSurveyFailed", "Sending the survey failed", String.valueOf(error.getMessage()), null, false, context);
      } else {
        onSubmitted.run();
      }
    };
  }
}
