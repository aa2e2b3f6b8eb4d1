/*
 * Registration dialog that installs a license file the user picks, then offers a restart. open
 * builds the dialog with the free-license text; if the current license already has an owner, it
 * asks for confirmation first. createExpired returns an unopened instance with an expiry text.
 * check validates the file field, Request License opens RequestLicenseDialog, and accept reads the
 * file through LicenseInfo, writes the returned bytes to the store's file and asks about
 * restarting. restarter and exitHandler may be null, which changes the restart action and the
 * cancel label.
 */
package bravarix;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.io.PathInputSource;
import com.miratra.io.PathUtils;
import com.miratra.sc.application.ApplicationRestarter;

public final class RegisterDialog extends ManagedDialog implements EditorChecker {
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

	private final LicenseInfo licenseStore;
	final AuthContext proxySettings;
	final ClientInfo serverContext;
	private final ApplicationRestarter restarter;
	final ProcessRunner dialogHost;
	private final ExitHandler exitHandler;
	private final String registerTitle;

	/**
	 * Set in createContent; check and accept dereference it, so both rely on the content having
	 * been created.
	 */
	private FileField licenseFileChooser;

	/**
	 * The end date is printed as year-month-day with an English locale, whatever the user's locale
	 * is.
	 */
	public static String getFreeLicenseMessage() {
		final BuildInfo buildInfo = BuildInfo.getInstance();
		final String majorVersion = buildInfo.getReleaseVersion();

		return "BravaRix " + majorVersion + " is free for everyone who registers until "
			+ dateFormat.format( buildInfo.getEndDate() ) + ". By registering you will receive a perpetual license for BravaRix " + majorVersion + " by email.";
	}

	/**
	 * Always builds the dialog first. If the license has an owner, opening goes through a
	 * confirmation whose ReRegisterAction opens the dialog; otherwise it opens at once.
	 */
	public static void open( @NotNull final LicenseInfo licenseStore, @NotNull final AuthContext proxySettings, @NotNull final ClientInfo serverContext, @NotNull final ApplicationRestarter restarter, @NotNull final ProcessRunner dialogHost, @NotNull final ExitHandler exitHandler, @NotNull final ActionContext actionContext ) {
		final RegisterDialog dialog = new RegisterDialog( licenseStore, proxySettings, serverContext, restarter, dialogHost, exitHandler, actionContext, getFreeLicenseMessage() );

		if( licenseStore.getLicense().getOwner() != null ) {
			new ConfirmDialog2( "sgRegisterReRegister", "Register", "BravaRix is already registered.", "Do you want to re-register BravaRix to a different email address?", "Register", true, actionContext ).open( new ReRegisterAction( dialog ) );
			return;
		}

		dialog.open( DialogListener.NONE );
	}

	/**
	 * Returns the dialog unopened, so the caller decides how to show it; restarter and exitHandler
	 * may be null here.
	 */
	public static RegisterDialog createExpired( @NotNull final LicenseInfo licenseStore, @NotNull final AuthContext proxySettings, @NotNull final ClientInfo serverContext, @Nullable final ApplicationRestarter restarter, @NotNull final ProcessRunner dialogHost, final @Nullable ExitHandler exitHandler, @NotNull final ActionContext actionContext ) {
		final String expiredMessage = "The free evaluation period is over. You have to register BravaRix " + BuildInfo.getInstance().getReleaseVersion() + " now.";

		return new RegisterDialog( licenseStore, proxySettings, serverContext, restarter, dialogHost, exitHandler, actionContext, expiredMessage );
	}

	private RegisterDialog( @NotNull final LicenseInfo licenseStore, @NotNull final AuthContext proxySettings, @NotNull final ClientInfo serverContext, @Nullable final ApplicationRestarter restarter, @NotNull final ProcessRunner dialogHost, final @Nullable ExitHandler exitHandler, @NotNull final ActionContext actionContext, final String message ) {
		super( 268437616, "dgRegister", "Register " + UserIdentity.getProductName(), message, actionContext );

		this.licenseStore = licenseStore;
		this.proxySettings = proxySettings;
		this.serverContext = serverContext;
		this.restarter = restarter;
		this.dialogHost = dialogHost;
		this.exitHandler = exitHandler;
		this.registerTitle = "Register " + UserIdentity.getProductName();

		setTitle( this.registerTitle );
		affirmation().setName( RegistrationTexts.getRegisterText() );
		// Without an exit handler, the cancel button reads Exit instead of the standard cancel
		// text.
		cancel().setName( exitHandler != null ? Messages.cancelText() : "Exit" );
	}

	@NotNull
	@Override
	protected Control createContent( @NotNull final Composite parent ) {
		final Composite panel = ControlFactory.createPanel( parent );

		final String chooseFileTitle = "Select License File";
		final FileDialogSpec filterContentSelector = FileDialogSpec.create( null, new TitleText( chooseFileTitle ), chooseFileTitle );
		licenseFileChooser = FileField.create( RegistrationTexts.getLicenseFileLabel(), filterContentSelector, getActionContext(), panel );
		// Registers this dialog as the checker, so check validates edits of the file field.
		getRegistrar().registerCheckingEditor( licenseFileChooser.getEditor(), this );

		final String licenseRequestHint = "If not already done during setup, you may request a license now which will be emailed to you immediately. Once received, save the license file on your disk and select it below.";
		final Control requestLicenseHint = ControlFactory2.createTextLabel( licenseRequestHint, UiThread.getFonts().getSystemFont(), 400 * ScaleUtil.getDpiFactor( panel ), panel );
		licenseFileChooser.addTo( layoutHelper );

		// Five columns (auto, pixel, grow, pixel, auto) and three rows. Only three rows exist, so
		// place(…, 2, 4) means row 2, column 4. The hint spans the whole first row, and the editor
		// and browse button share the third row at its first and last columns.
		final TableGridLayout layout = TableGridLayout.create( panel );
		layout.addColumn();
		layout.addPixelColumn();
		layout.addGrowColumn();

		layout.addPixelColumn();
		layout.addColumn();
		layout.addRow();
		layout.addPixelRow();
		layout.addRow();

		layout.place( requestLicenseHint, 0, 0, 1, 5 );
		layout.place2( licenseFileChooser.getEditor(), 2, 0 );
		layout.place( licenseFileChooser.getBrowseButton(), 2, 4 );
		return panel;
	}

	@Override
	public void check( @NotNull final Editor editor ) throws CancelException {
		if( editor == licenseFileChooser.getEditor() ) {
			final Path licenseFile = licenseFileChooser.getPath();
			if( licenseFile == null || !Files.isRegularFile( licenseFile ) ) {
				throw new CancelException( LicenseKeys.getChooseFileHelpMessage() );
			}
		}
	}

	@Override
	protected void addButtons( @NotNull final DialogButtons buttonBar ) {
		final Action requestLicenseAction = new RequestLicenseButton( this, "Request License" );
		final Button requestButton = buttonBar.createButton( requestLicenseAction, ButtonRole.OTHER );

		final Button registerButton = buttonBar.createButton( affirmation(), ButtonRole.AFFIRMATION );
		buttonBar.createButton( cancel(), ButtonRole.CANCEL );
		layoutHelper.add( requestButton );
		layoutHelper.add( registerButton );
		setAffirmationButton( registerButton );
	}

	@Override
	protected void accept() {
		if( !trySave() ) {
			return;
		}

		// assertNotNull relies on the file field holding a path at this point.
		final Path source = Assertions.assertNotNull( licenseFileChooser.getPath() );
		final PathInputSource licenseSource = new PathInputSource( source );
		final ActionContext actionContext = getActionContext();

		final IndexPair fileBlobResult;
		try {
			// readLicense yields a pair; its second element is cast to byte[] below and written
			// out as the license file.
			fileBlobResult = licenseStore.readLicense( licenseSource );
		} catch( final LicenseException ex ) {
			// Both failure branches refocus the file editor and keep the dialog open, so another
			// file can be chosen.
			licenseFileChooser.getEditor().focus();
			Dialogs.showAsyncNamed( "dgRegisterCorruptLicenseFile", registerTitle, LicenseKeys.getChooseFileMessage(), LicenseKeys.getInvalidFileMessage(), false, actionContext );
			return;
		} catch( final Exception ex ) {
			licenseFileChooser.getEditor().focus();
			Dialogs.showAsyncNamed( "dgRegisterCorruptLicenseOther", registerTitle, LicenseKeys.getChooseFileMessage(), "Details: " + ex.getMessage(), false, actionContext );
			return;
		}

		final Path licenseFile = licenseStore.getFile();
		// Files.newOutputStream creates the store's file or truncates it. On failure nothing after
		// this runs and the dialog stays open.
		try( final OutputStream stream = Files.newOutputStream( licenseFile ) ) {
			stream.write( (byte[]) fileBlobResult.second );
		} catch( final IOException ex ) {
			LoggerFactory.getLogger( "bravarix.license" ).error( ex.getMessage(), ex );
			Dialogs.showAsyncNamed( "dgRegisterWriteLicenseFailed", registerTitle,
				"Writing the license file has failed.", "Please check the file permission for '" + PathUtils.absolutePathString( licenseFile ) + "'.", false, actionContext );
			return;
		}

		// The label is Restart Now only when a restarter exists and its launcher is available; the
		// runnable below depends only on the restarter being non-null.
		final String restartLabel = restarter != null && restarter.isLauncherAvailable()
			? "Restart Now"
			: "Exit Now";

		final Runnable restartRunnable = restarter != null
			? restarter.createRestartTask()
			: () -> {
				// Without a restarter, the UI is shut down and the process exits with status 1.
				UiThread.shutdown();
				System.exit( 1 );
			};

		final StringBuilder infoBuilder = new StringBuilder();
		infoBuilder.append( "You can do that now or later" );
		if( !Platform2.isMac() ) {
			infoBuilder.append( " by using File|Exit" );
		}
		infoBuilder.append( "." );

		new ConfirmDialog2( MessageDialog.QUESTION, "dgRegisterRestart", registerTitle,
			"BravaRix has to be restarted for the license changes to take effect.", infoBuilder.toString(),
			restartLabel, "Exit Later", true, actionContext ).open( i -> {
				// 2: restart or exit now was chosen
				if( i == 2 ) {
					// Code 2 is the restart or exit button. With an exit handler, the runnable is
					// handed to it instead of being run directly.
					if( exitHandler != null ) {
						exitHandler.exit( restartRunnable );
					} else {
						restartRunnable.run();
					}
				} else {
					// Any other choice closes the dialog normally; the new license file is already
					// on disk.
					super.accept();
				}
			} );
	}
}
