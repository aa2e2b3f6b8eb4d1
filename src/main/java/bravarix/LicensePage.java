/*
 * Wizard page where the user agrees to the license and chooses to register now or later. It holds
 * an agreement control, a link that opens the license location in a browser, a message label and
 * two radio options, with a registration form under the first option. Every change funnels into
 * updateState, which enables the controls according to the agreement and the chosen option. check
 * vetoes progress while the agreement control is unselected. requestLicense then either runs the
 * registration request in a progress dialog or jumps to the setup page.
 */
package bravarix;

import com.miratra.sc.application.ApplicationPaths;
import com.miratra.sc.application.LicenseUrls;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

final class LicensePage extends CheckedWizardPage implements EditorListener, EditorChecker {
	private final BuildInfo buildInfo;
	private final AuthContext licenseStore;
	private final HttpContext licenseOptions;
	private final ActionContext context;
	/**
	 * A LicenseEditor built without buttons or forking. It reports agreement changes back through
	 * agreementAccepted and updateState.
	 */
	private final WizardProgressSupport agreementPage;
	private final String pageTitle;
	private final String licenseText;

	private ControlRef licenseEditor;
	private Control acceptButton;
	private ControlSpec registerNowRadio;
	private ControlSpec registerLaterRadio;
	private RequestLicenseForm registrationPanel;

	/**
	 * Starts true, so before any agreement change arrives only the agreement control decides the
	 * enabled state.
	 */
	boolean agreementAccepted = true;

	public LicensePage(
			@NotNull final String title,
			@NotNull final ApplicationPaths applicationPaths,
			@NotNull final SetupWizard wizard,
			@NotNull final BuildInfo buildInfo,
			@NotNull final AuthContext licenseStore,
			@NotNull final HttpContext licenseOptions,
			@NotNull final ProcessRunner processRunner,
			@NotNull final ActionContext context) {
		super("License Agreement", wizard);

		this.buildInfo = buildInfo;
		this.licenseStore = licenseStore;
		this.licenseOptions = licenseOptions;
		this.context = context;

		this.pageTitle = title;
		licenseText = LicenseUrls.getLicenseUrl(applicationPaths);
		agreementPage =
				new LicenseEditor(
						this,
						getWizard(),
						false,
						false,
						processRunner);
	}

	@Override
	public void editorChanged(@NotNull Editor editor) {
		updateState();
	}

	@Override
	public void check(@NotNull Editor editor) throws CancelException {
		// Throwing CancelException stops the step for this editor while the agreement is
		// unselected. Other editors pass unchecked.
		if (editor == licenseEditor && !licenseEditor.isSelected()) {
			throw new CancelException();
		}
	}

	@Override
	public String getPageTitle() {
		return pageTitle;
	}

	@NotNull
	@Override
	public Control createControl(@NotNull final Composite parent) {
		Composite pagePanel = ControlFactory.createPanel(parent);

		// Every agreement toggle re-evaluates which controls are enabled.
		licenseEditor = new ControlRef(AgreementTexts.getAgreementPrefix(), pagePanel);
		licenseEditor.addListener(editor -> updateState());

		TableGridLayout licenseLayout = new TableGridLayout(pagePanel);
		licenseLayout.addRow();
		licenseLayout.place(
				licenseEditor.getControl(),
				0,
				licenseLayout.addColumn(),
				false,
				true,
				false,
				true);
		licenseLayout.place(
				ControlFactory.createLink(
						AgreementTexts.getLicenseAgreementLink(),
						new Listener() {
							@Override
							public void handleEvent(Event event) {
								// Opens licenseText, which was taken from LicenseUrls for these
								// application paths.
								BrowserLauncher.open(licenseText);
							}
						},
						pagePanel),
				0,
				licenseLayout.addColumn(),
				false,
				true,
				false,
				true);

		// The wrap width grows with screen density, for example a factor of 2 gives 1000.
		int defaultWidth = 500 * ScaleUtil.getDpiFactor(pagePanel);
		acceptButton =
				LabelFactory.createWrappingLabel(
						RegisterDialog.getFreeLicenseMessage(),
						pagePanel.getForeground(),
						defaultWidth,
						pagePanel);

		RadioGroup licenseGroup = new RadioGroup();

		registerNowRadio = new ControlSpec("Register now (license will be sent to this address)", licenseGroup, pagePanel);
		registrationPanel = new RequestLicenseForm(licenseStore, licenseOptions, context);
		registerLaterRadio = new ControlSpec("Register later (using Help|Register)", licenseGroup, pagePanel);

		ButtonGroup buttonGroup = ButtonGroup.create();
		// The form is given the same button group as the agreement and radio controls, which is
		// applied once all of them are attached.
		Control registrationControl = registrationPanel.createControl(pagePanel, buttonGroup);

		registerNowRadio.addListener(editor -> updateState());

		registerLaterRadio.addListener(editor -> updateState());

		// This must follow the creation of all three controls and the form, because each is handed
		// to the registry here.
		registerEditors(getEditorRegistry());

		licenseEditor.setButtonGroup(buttonGroup);
		registerNowRadio.setButtonGroup(buttonGroup);
		registerLaterRadio.setButtonGroup(buttonGroup);
		buttonGroup.apply();

		TableGridLayout pageLayout = TableGridLayout.create(pagePanel);
		pageLayout.addPixelFillColumn();
		pageLayout.addColumn();
		pageLayout.addPixelColumn();
		pageLayout.addGrowColumn();

		// Full-width rows span all four columns starting at column 0.
		pageLayout.place(licenseLayout, pageLayout.addRow(), 0, 1, 4);
		pageLayout.addPixelRow2();

		pageLayout.place(acceptButton, pageLayout.addRow(), 0, 1, 4);
		pageLayout.addPixelRow2();

		pageLayout.place(registerNowRadio.getControl(), pageLayout.addRow(), 0, 1, 4);
		pageLayout.addPixelRow();

		// The form starts at column 1 instead of 0, so it sits offset beneath the register-now
		// radio.
		pageLayout.place(registrationControl, pageLayout.addRow(), 1);
		pageLayout.addPixelRow2();

		pageLayout.place(registerLaterRadio.getControl(), pageLayout.addRow(), 0, 1, 4);

		return pagePanel;
	}

	@Override
	public void activate() {
		super.activate();

		// The agreement support is refreshed before the state is recomputed, so the enabled flags
		// use its current value.
		agreementPage.update();
		updateState();
	}

	@Override
	public void deactivate() {
		super.deactivate();
	}

	@Override
	protected void requestLicense(@NotNull final Runnable onAccept) {
		// With neither radio selected, nothing happens.
		if (registerNowRadio.isSelected()) {
			// The callback receives onAccept, so it can continue the wizard after the request is
			// submitted or cancelled.
			agreementPage.runWithProgress("Requesting license", "Please wait a few moments.",
					registrationPanel.createRequestTask(new RegistrationCallback(this, onAccept)));
		} else if (registerLaterRadio.isSelected()) {
			((SetupWizard) getWizard()).findNextPage();
		}
	}

	private void registerEditors(final CheckingEditorRegistry registry) {
		registry.registerCheckingEditor(licenseEditor, this);
		registry.registerCheckingEditor(registerNowRadio, this);
		registry.registerCheckingEditor(registerLaterRadio, this);
		registrationPanel.registerEditors(registry);
	}

	final void updateState() {
		// For example, agreed but with register-later chosen enables both radios and the label but
		// leaves the form disabled.
		boolean accepted = agreementAccepted && licenseEditor.isSelected();

		ControlSpec.setEnabled(accepted, registerNowRadio, registerLaterRadio);
		acceptButton.setEnabled(accepted);

		registrationPanel.setEnabled(accepted && registerNowRadio.isSelected());
	}
}
