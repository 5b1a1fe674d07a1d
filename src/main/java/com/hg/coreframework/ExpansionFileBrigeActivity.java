/*
 * Holds app start until valid expansion files are present, showing a status screen while they are
 * checked or downloaded. onCreate wires the resume, retry and settings buttons and calls
 * checkForExpansionFiles, which asks for read storage permission and finishes at once if
 * ExpansionFileManager reports all files valid. Otherwise it asks for write permission and starts
 * ObbDownloaderService through the downloader library's client stub. The service then reports back
 * through onServiceConnected, onDownloadStateChanged and onDownloadProgress, which set the status
 * text and decide which buttons are visible. Success paths end in onDownloadCompleted, which
 * disconnects the stub, fires ExpansionFileManager's finished event and closes the activity.
 */
package com.hg.coreframework;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.util.Locale;

public class ExpansionFileBrigeActivity extends Activity implements IDownloaderClient
{
    private TextView statusText;
    private ProgressBar progressBar;
    private Button resumeButton;
    private Button retryButton;
    private Button settingsButton;
    /**
     * Non-null only while the cellular prompt is showing; cleared by either dialog button or when
     * the service reports connecting or downloading.
     */
    private Dialog cellularPermissionDialog;
    /**
     * Set by the cellular-permission and roaming states so the resume button asks before
     * continuing; only the dialog's yes button clears it again.
     */
    private boolean requiresCellularPermission = false;

    /**
     * Proxy to the download service, assigned in onServiceConnected; it stays null until the
     * service has connected.
     */
    private IDownloaderService downloaderRemoteService;
    /**
     * Created in onWritePermissionGranted; onServiceConnected reads its messenger, so it must be
     * set before the service can call back.
     */
    private IStub downloaderClientStub;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Log.d("ExpansionFileManager", "ExpansionFileBridgeActivity::onCreate");

        setContentView(R.layout.activity_expansion_file_brige);

        // The views are looked up before checkForExpansionFiles runs, because every permission and
        // state callback writes to them.
        this.statusText = this.findViewById(R.id.expansion_file_status_text);
        this.progressBar = this.findViewById(R.id.expansion_file_progress_bar);

        this.resumeButton = this.findViewById(R.id.expansion_file_resume_button);
        this.resumeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pausing for cellular permission or roaming needs explicit consent before the
                // service may use mobile data; other paused states resume directly.
                if (ExpansionFileBrigeActivity.this.requiresCellularPermission)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ExpansionFileBrigeActivity.this);
                    builder.setPositiveButton(R.string.dialog_cellular_yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            ExpansionFileBrigeActivity.this.requiresCellularPermission = false;
                            // The flag is sent before requestContinueDownload so the resumed
                            // download is already allowed to use the cellular network.
                            ExpansionFileBrigeActivity.this.downloaderRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                            ExpansionFileBrigeActivity.this.downloaderRemoteService.requestContinueDownload();
                            dialog.dismiss();
                            // Clearing the field keeps the CONNECTING and DOWNLOADING branches of
                            // onDownloadStateChanged from dismissing a dialog that is already
                            // gone.
                            ExpansionFileBrigeActivity.this.cellularPermissionDialog = null;
                        }
                    });
                    builder.setNegativeButton(R.string.dialog_cellular_no, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.dismiss();
                                    // Declining only closes the prompt; requiresCellularPermission
                                    // stays true, so the next resume tap asks again.
                                    ExpansionFileBrigeActivity.this.cellularPermissionDialog = null;
                                }
                            });
                    builder.setTitle(R.string.dialog_cellular_title);
                    builder.setMessage(R.string.dialog_cellular_text);
                    ExpansionFileBrigeActivity.this.cellularPermissionDialog = builder.create();
                    ExpansionFileBrigeActivity.this.cellularPermissionDialog.show();
                }
                else
                {
                    ExpansionFileBrigeActivity.this.downloaderRemoteService.requestContinueDownload();
                }
            }
        });

        this.retryButton = this.findViewById(R.id.expansion_file_retry_button);
        this.retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retry starts from scratch: the existing files are removed so the validity check
                // cannot pass on stale data.
                ExpansionFileManager.deleteExistingFiles(); // delete corrupt files
                
                if (ExpansionFileBrigeActivity.this.downloaderClientStub != null)
                {
                    // The old stub is disconnected and nulled so that onWritePermissionGranted can
                    // create a fresh one, and so that onDownloadCompleted and onDestroy do not
                    // disconnect a stub that was already released.
                    ExpansionFileBrigeActivity.this.downloaderClientStub.disconnect(ExpansionFileBrigeActivity.this);
                    ExpansionFileBrigeActivity.this.downloaderClientStub = null;
                }
                // Retry reruns the whole chain, permissions included, so a permission revoked in
                // the meantime is detected.
                ExpansionFileBrigeActivity.this.checkForExpansionFiles();
            }
        });

        this.settingsButton = this.findViewById(R.id.expansion_file_settings_button);
        this.settingsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens this app's system details page, where the user can grant the storage
                // permission that was denied; this button is shown only for state 20.
                final Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                ExpansionFileBrigeActivity.this.startActivity(intent);
            }
        });
        
        // Starts the check right away; the screen stays on its initial layout until a callback
        // fills in text and buttons.
        this.checkForExpansionFiles();
    }

    private void checkForExpansionFiles()
    {
        // The callback reads only results[0], the entry for the single permission requested; an
        // empty array counts as denied and is reported as state 20, which shows the retry and
        // settings buttons.
        PermissionManager.requestPermissions(-1, new IPermissionCallback()
        {
            @Override
            public void handle(int requestCode, @NonNull String[] permissions, @NonNull boolean[] results)
            {
                if ((results.length != 0) && results[0])
                    ExpansionFileBrigeActivity.this.onReadPermissionGranted();
                else
                    ExpansionFileBrigeActivity.this.onDownloadStateChanged(20);
            }
        }, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    private void onReadPermissionGranted()
    {
        // Valid files need only read access, so write permission is requested only when a download
        // may be needed.
        if (ExpansionFileManager.areAllFilesValid() == true)
        {
            this.onDownloadCompleted();
        }
        else
        {
            // Write access is needed for the download; a denial goes to the same state 20 screen
            // as a read denial.
            PermissionManager.requestPermissions(-1, new IPermissionCallback()
            {
                @Override
                public void handle(int requestCode, @NonNull String[] permissions, @NonNull boolean[] results)
                {
                    if ((results.length != 0) && results[0])
                        ExpansionFileBrigeActivity.this.onWritePermissionGranted();
                    else
                        ExpansionFileBrigeActivity.this.onDownloadStateChanged(20);
                }
            }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    private void onWritePermissionGranted()
    {
        // The stub is created and connected before the service is started so that its state and
        // progress callbacks reach this activity from the first report on.
        this.downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);
        this.downloaderClientStub.connect(this);
        
        // This intent, with NEW_TASK and CLEAR_TOP, reopens the app's main activity; it is handed
        // to the download service as its pending intent.
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setComponent(Platform.getMainActivity().getComponentName());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0 take this
        // intent's data instead of keeping an older copy.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // DownloaderClientMarshaller.startDownloadServiceIfRequired can throw
        // PackageManager.NameNotFoundException.
        try
        {
            // Start download service if required
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, ObbDownloaderService.class);

            // If download has started, then the startResult will be non-zero.
            if (startResult == 0)
            {
                // A zero result means the service was not started, so no download is needed and
                // the check ends successfully.
                this.onDownloadCompleted();
            }
            else
            {
                // With a non-zero result the retry button is offered; later calls to
                // onDownloadStateChanged replace this text and button set with their own.
                statusText.setText(getResources().getString(R.string.text_validation_failed));
                progressBar.setVisibility(View.GONE);
                resumeButton.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A failed start shows the generic failure text with retry, so the user is not left on
            // an indefinite spinner.
            e.printStackTrace();
            statusText.setText(getResources().getString(R.string.state_failed));
            progressBar.setVisibility(View.GONE);
            resumeButton.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    private void onDownloadCompleted()
    {
        Log.d("ExpansionFileManager", "ExpansionFileBridgeActivity::onDownloadCompleted");
        
        // The stub is null here when the files were already valid, because no service was started
        // on that path.
        if (this.downloaderClientStub != null)
        	this.downloaderClientStub.disconnect(ExpansionFileBrigeActivity.this);

        // Listeners are told about completion before finish, while this activity is still alive.
        ExpansionFileManager.fireOnCheckExpansionFilesFinished();

        this.finish();
    }

    @Override
    protected void onDestroy()
    {
        // Leaving the screen, e.g. with back or on rotation, releases the service connection too.
        if (this.downloaderClientStub != null)
            this.downloaderClientStub.disconnect(this);

        super.onDestroy();
    }

    @Override
    public void onServiceConnected(Messenger m)
    {
        Log.d("ExpansionFileManager", "ExpansionFileBridgeActivity::onServiceConnected");
        // The proxy is built from the messenger the service passes in; onClientUpdated then hands
        // the service the stub's messenger so it can send state and progress back.
        this.downloaderRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        this.downloaderRemoteService.onClientUpdated(this.downloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("ExpansionFileBridgeActivity::onDownloadStateChanged\n");
        builder.append("New State: ").append(newState).append("\n");
        
        Log.d("ExpansionFileManager", builder.toString());
        
        Resources res = this.getResources();
        // The defaults give a visible spinner with every button hidden; idle, fetching,
        // connecting, downloading and unknown states keep them, and the other branches override
        // them.
        boolean showSpinner = true;
        boolean showResumeButton = false;
        boolean showRetryButton = false;
        boolean showUnauthorizedPermissionButton = false;
        switch (newState)
        {
            case IDownloaderClient.STATE_IDLE:
                statusText.setText(res.getString(R.string.state_idle));
                break;
            case IDownloaderClient.STATE_FETCHING_URL:
                statusText.setText(res.getString(R.string.state_fetching_url));
                break;
            case IDownloaderClient.STATE_CONNECTING:
                statusText.setText(res.getString(R.string.state_connecting));
                // Once the service is connecting or downloading, a still-open cellular prompt no
                // longer applies, so it is dismissed.
                if (this.cellularPermissionDialog != null)
                {
                    this.cellularPermissionDialog.dismiss();
                    this.cellularPermissionDialog = null;
                }
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
            {
                statusText.setText(res.getString(R.string.state_downloading));
                if (this.cellularPermissionDialog != null)
                {
                    this.cellularPermissionDialog.dismiss();
                    this.cellularPermissionDialog = null;
                }
                break;
            }
            case IDownloaderClient.STATE_COMPLETED:
                showSpinner = false;
                // The service's completion is checked again against the files before the app
                // continues; a failed check shows retry, whose handler deletes the files and
                // downloads again.
                if (ExpansionFileManager.areAllFilesValid())
                {
                    statusText.setText(res.getString(R.string.state_completed));
                    Runnable onDownloadFinishedRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ExpansionFileBrigeActivity.this.onDownloadCompleted();
                        }
                    };
                    // The delay of 1 * 1000 ms keeps the completed message on screen for one
                    // second before onDownloadCompleted closes the activity.
                    new Handler().postDelayed(onDownloadFinishedRunnable, 1 * 1000);
                }
                else
                {
                    statusText.setText(res.getString(R.string.text_validation_failed));
                    showRetryButton = true;
                }
                break;
            // The paused states offer resume, which calls requestContinueDownload on the service
            // or first shows the cellular prompt.
            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
                statusText.setText(res.getString(R.string.state_paused_network_unavailable));
                showSpinner = false;
                showResumeButton = true;
                break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                statusText.setText(res.getString(R.string.state_paused_by_request));
                showSpinner = false;
                showResumeButton = true;
                break;
            // Both cellular-permission states share this branch and set
            // requiresCellularPermission, which routes the resume button through the yes/no
            // dialog.
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                statusText.setText(res.getString(R.string.state_require_cellular_permission));
                showSpinner = false;
                showResumeButton = true;
                this.requiresCellularPermission = true;
                break;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
                statusText.setText(res.getString(R.string.state_paused_wifi_disabled));
                showSpinner = false;
                showResumeButton = true;
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
                statusText.setText(res.getString(R.string.state_paused_wifi_unavailable));
                showSpinner = false;
                showResumeButton = true;
                break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
                statusText.setText(res.getString(R.string.state_paused_roaming));
                showSpinner = false;
                showResumeButton = true;
                // Roaming is treated like the cellular-permission states, so resuming also asks
                // before mobile data is used.
                this.requiresCellularPermission = true;
                break;
            case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
                statusText.setText(res.getString(R.string.state_paused_network_setup_failure));
                showSpinner = false;
                showResumeButton = true;
                break;
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                statusText.setText(res.getString(R.string.state_paused_sdcard_unavailable));
                showSpinner = false;
                showResumeButton = true;
                break;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                statusText.setText(res.getString(R.string.state_failed_unlicensed));
                showSpinner = false;
                showResumeButton = true;
                break;
            // These failure states offer retry instead of resume, restarting the whole check after
            // deleting the existing files.
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                statusText.setText(res.getString(R.string.state_failed_fetching_url));
                showSpinner = false;
                showRetryButton = true;
                break;
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
                statusText.setText(res.getString(R.string.state_failed_sdcard_full));
                showSpinner = false;
                showRetryButton = true;
                break;
            case IDownloaderClient.STATE_FAILED_CANCELED:
                statusText.setText(res.getString(R.string.state_failed_cancelled));
                showSpinner = false;
                showRetryButton = true;
                break;
            case IDownloaderClient.STATE_FAILED:
                statusText.setText(res.getString(R.string.state_failed));
                showSpinner = false;
                showRetryButton = true;
                break;
            // Only this state shows the settings button, since a denied permission can then only
            // be granted from the system app settings.
            case 20: // storage permission denied
                statusText.setText(res.getString(R.string.T_ANDROIDM_PERMISSION_DOWNLOAD_FAILED));
                showSpinner = false;
                showRetryButton = true;
                showUnauthorizedPermissionButton = true;
                break;
            default:
                statusText.setText(res.getString(R.string.state_unknown));
                break;
        }
        // All four visibilities are applied on every call, so buttons from an earlier state are
        // hidden again when the state changes.
        progressBar.setVisibility(showSpinner ? View.VISIBLE : View.GONE);
        resumeButton.setVisibility(showResumeButton ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(showRetryButton ? View.VISIBLE : View.GONE);
        settingsButton.setVisibility(showUnauthorizedPermissionButton ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress)
    {
        // Bytes are turned into megabytes with one decimal: 5242880 bytes gives "5.0" and
        // 104857600 gives "100.0"; Locale.US keeps the decimal point a period whatever the device
        // language.
        String totalProgressMB = String.format(Locale.US, "%.1f", (float)progress.mOverallProgress / 1024.0f / 1024.0f);
        String totalSizeMB = String.format(Locale.US, "%.1f", (float)progress.mOverallTotal / 1024.0f / 1024.0f);

        // The text reads as the downloading string followed by " (5.0 MB / 100.0 MB)" and replaces
        // whatever status text was set last.
        StringBuilder builder = new StringBuilder(this.getResources().getString(R.string.state_downloading));
        builder.append(" (").append(totalProgressMB).append(" MB").append(" / ").append(totalSizeMB).append(" MB)");
        
        Log.d("ExpansionFileManager", "ExpansionFileBridgeActivity::onDownloadProgres");
        Log.d("ExpansionFileManager", builder.toString());
        
        statusText.setText(builder.toString());
    }
}
