/*
 * Runs a screen that backs up and restores the app's data through two view models and one
 * WorkManager job started directly. Buttons open system pickers, and onActivityResult turns the
 * picked URI into a backup run, a view-model restore or a restore worker, chosen by request code.
 * setupObservers must run before anything touches loadingDialog or preferences, because it creates
 * both. Its two LiveData observers then open, update and close that shared dialog as the work
 * state changes. While a backup runs, a CountDownTimer and the progress field produce a rising
 * percentage, and each path that closes the dialog sets progress back to zero.
 */
package backup;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelLazy;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import app.backup.BackupViewModel;
import app.backup.RestoreViewModel;
import app.notes.model.AlertDialogHelper;
import app.notes.model.AppHelper;

import bindings.ProgressButtonBinding;
import bindings.SettingsBinding;

import com.evnedor.notebook.worker.WorkerRestoreFromFree;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.Arrays;

import res.StringRes;

public final class BackupRestoreActivity extends AppCompatActivity {
    /**
     * Tag for the Log.i lines written when a backup or restore finishes.
     */
    private final String logTag = "BackupRestoreData";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; the
     * third picker uses the literal 29, so all three values must stay distinct.
     */
    private final int REQUEST_CREATE_DOCUMENT = 10;
    private final int REQUEST_OPEN_DOCUMENT = 11;
    /**
     * Supplies the timestamped backup file name, the date stored after a backup, and the photo and
     * drawing directories measured in onCreate.
     */
    private final AppHelper backupHelper = new AppHelper();
    /**
     * Both view models are resolved lazily through the activity's ViewModelStore, so a rotation
     * reuses the same instances and their running work.
     */
    private final Lazy backupViewModel;
    private final Lazy restoreViewModel;
    private SettingsBinding binding;
    /**
     * One dialog is shared by backup and restore progress; setupObservers creates it and
     * showLoadingDialog refills it on each update.
     */
    private AlertDialog loadingDialog;
    private String appName;
    /**
     * Percentage shown during a backup: the timer raises it, the worker's own wp value takes its
     * place when present, and every close of the dialog resets it to 0.
     */
    private int progress;
    /**
     * Default shared preferences, holding the last backup date under sp_last_backup; set in
     * setupObservers, and getPreferences throws until then.
     */
    public SharedPreferences preferences;

    {
        // ViewModelLazy pairs the store provider with the default factory; nothing is built until
        // getValue is first called.
        backupViewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(BackupViewModel.class), new BackupStoreProvider(this), new BackupViewModelFactory(this));

        restoreViewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(RestoreViewModel.class), new RestoreStoreProvider(this), new RestoreViewModelFactory(this));
    }

    /**
     * Rebuilds the shared dialog with a fresh progress layout, title and message, then shows it.
     * It needs loadingDialog from setupObservers, and each null check throws rather than go on.
     * Because the dialog is not cancelable, the layout's action button is the user's only way to
     * close it.
     */
    private void showLoadingDialog(int titleId, String message) {
        ProgressButtonBinding loadingDialogBinding = ProgressButtonBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(loadingDialogBinding, "inflate(layoutInflater)");
        ConstraintLayout dialogView = loadingDialogBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(dialogView, "dialogBinding.root");
        AlertDialog alertDialog = this.loadingDialog;
        if (alertDialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingDialog");

            alertDialog = null;
        }

        alertDialog.setView(dialogView);
        alertDialog = this.loadingDialog;
        if (alertDialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingDialog");

            alertDialog = null;
        }

        alertDialog.setTitle(this.getString(titleId));
        alertDialog = this.loadingDialog;
        if (alertDialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingDialog");

            alertDialog = null;
        }

        alertDialog.setMessage(message);
        alertDialog = this.loadingDialog;
        if (alertDialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingDialog");

            alertDialog = null;
        }

        alertDialog.setCancelable(false);
        // The button chooses which work to cancel by comparing the dialog title: the backup title
        // cancels the backup view model and the restore title cancels the restore one; both checks
        // always run.
        loadingDialogBinding.actionButton.setOnClickListener((view) -> {
            if (getString(titleId).equals(getString(StringRes.backup))) {
                this.getBackupViewModel().cancelBackup();
            }

            if (getString(titleId).equals(getString(StringRes.restore))) {
                this.getRestoreViewModel().cancelRestore();
            }

            Dialog shownDialog = this.loadingDialog;
            if (shownDialog == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loadingDialog");
                shownDialog = null;
            }

            shownDialog.dismiss();
            // Reset so the next backup's percentage starts again from 0.
            this.progress = 0;
        });
        Dialog dialog = this.loadingDialog;
        if (dialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingDialog");
            dialog = null;
        }

        dialog.show();
    }

    /**
     * Asks the system to create the document that the backup will be written to, suggesting the
     * app name plus a timestamp and a .db suffix as its title. The result returns to
     * onActivityResult under REQUEST_CREATE_DOCUMENT. Below KitKat an alert is shown instead.
     */
    private void launchCreateDocument() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("file/*");
            StringBuilder nameBuilder = new StringBuilder();
            // appName is set only from the app_name intent extra in onCreate; without that extra
            // this throws.
            String name = this.appName;
            if (name == null) {
                Intrinsics.throwUninitializedPropertyAccessException("appName");
                name = null;
            }

            String timestampedName = this.backupHelper.buildTimestampedName(name).toString();
            intent.putExtra("android.intent.extra.TITLE", nameBuilder.append(timestampedName).append(".db").toString());
            this.startActivityForResult(intent, this.REQUEST_CREATE_DOCUMENT);
        } else {
            (new AlertDialogHelper()).showAlertDialog(this, StringRes.not_supported, StringRes.not_supported_message);
        }
    }

    /**
     * The first call creates the view model in the activity's store; later calls return the same
     * instance.
     */
    private BackupViewModel getBackupViewModel() {
        return (BackupViewModel)this.backupViewModel.getValue();
    }

    private RestoreViewModel getRestoreViewModel() {
        return (RestoreViewModel)this.restoreViewModel.getValue();
    }

    /**
     * Turns on the up arrow and title, creates loadingDialog and preferences, and attaches the
     * backup and restore observers. onCreate reads preferences right after calling this, so that
     * order must stay.
     */
    private void setupObservers() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(StringRes.backup_and_restore);
        }

        // Created empty here; showLoadingDialog sets its view, title and message each time it is
        // shown.
        this.loadingDialog = (new AlertDialog.Builder(this)).create();
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Intrinsics.checkNotNullExpressionValue(defaultPreferences, "getDefaultSharedPreferences(this)");
        this.setPreferences(defaultPreferences);
        this.getBackupViewModel().pruneWork();
        // Ticks every 2000 ms for 98000 ms, about 49 ticks, so from 0 the counter reaches about
        // 49. The check below stops the message from showing more than 98.
        CountDownTimer timer = new CountDownTimer(98000L, 2000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                BackupRestoreActivity.this.progress++;
                if (BackupRestoreActivity.this.progress < 99) {
                    AlertDialog dialog = BackupRestoreActivity.this.loadingDialog;
                    if (dialog == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("loadingDialog");
                        dialog = null;
                    }

                    StringBuilder text = new StringBuilder();
                    dialog.setMessage(text.append(BackupRestoreActivity.this.getString(StringRes.in_progress)).append("...").append(BackupRestoreActivity.this.progress).append('%').toString());
                }

            }

            @Override
            public void onFinish() {
                BackupRestoreActivity.this.progress = 0;
            }
        };
        // Only the first WorkInfo in the list is read. A finished state stops the timer and closes
        // the dialog. Any other state starts the timer and shows the dialog again with the latest
        // percentage.
        this.getBackupViewModel().getBackupResult().observe(this, workInfo -> {
            if (workInfo != null && !workInfo.isEmpty()) {
                WorkInfo info = workInfo.get(0);
                if (info.getState().isFinished()) {
                    // Success comes from the d_result_backup output key, and a missing key counts
                    // as failure.
                    boolean wasSuccessful = info.getOutputData().getBoolean("d_result_backup", false);
                    Log.i(BackupRestoreActivity.this.logTag, "finish backup...");
                    timer.cancel();
                    // A failed or cancelled backup closes the dialog without storing a date.
                    if (!wasSuccessful) {
                        BackupRestoreActivity.this.loadingDialog.dismiss();
                        BackupRestoreActivity.this.progress = 0;
                        // A cancel from the dialog button has already closed it, so a CANCELLED
                        // state shows no error.
                        if (info.getState() != WorkInfo.State.CANCELLED) {
                            (new AlertDialogHelper()).showAlertDialog(BackupRestoreActivity.this, StringRes.error, StringRes.backup_failed);
                        }
                        return;
                    }
                    AlertDialog progressDialog = BackupRestoreActivity.this.loadingDialog;
                    if (progressDialog == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("loadingDialog");
                        progressDialog = null;
                    }

                    // Shows 100% and then waits 2000 ms before storing the date and closing, so
                    // that the final value can be seen.
                    progressDialog.setMessage(Intrinsics.stringPlus(BackupRestoreActivity.this.getString(StringRes.in_progress), "...100%"));
                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            // The date from backupHelper is stored as text and read back into the
                            // summary line, which shows no_backup only when the key is absent.
                            BackupRestoreActivity.this.getPreferences().edit().putString("sp_last_backup", String.valueOf(BackupRestoreActivity.this.backupHelper.getCurrentDateString())).apply();
                            SettingsBinding currentBinding = BackupRestoreActivity.this.binding;
                            if (currentBinding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                currentBinding = null;
                            }

                            currentBinding.summaryText.setText(BackupRestoreActivity.this.getPreferences().getString("sp_last_backup", BackupRestoreActivity.this.getString(StringRes.no_backup)));
                            AlertDialog finishedDialog = BackupRestoreActivity.this.loadingDialog;
                            if (finishedDialog == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("loadingDialog");
                                finishedDialog = null;
                            }

                            finishedDialog.dismiss();
                            BackupRestoreActivity.this.progress = 0;
                        }
                    }, 2000L);
                } else {
                    timer.start();

                    StringBuilder progressText = (new StringBuilder()).append(BackupRestoreActivity.this.getString(StringRes.in_progress)).append("...");
                    // The worker's wp progress value is used when present, and the timer's counter
                    // otherwise; for example, a worker reporting 40 shows the in_progress text
                    // followed by ...40%.
                    BackupRestoreActivity.this.showLoadingDialog(StringRes.backup, progressText.append(info.getProgress().getInt("wp", BackupRestoreActivity.this.progress)).append('%').toString());
                }

            }
        });
        this.getRestoreViewModel().pruneWork();
        // Restore reads only the first item in the same way but shows no percentage: any
        // unfinished state shows the restore_summery text. On success the activity returns
        // RESULT_OK and closes; on failure it stays open and shows an error.
        this.getRestoreViewModel().getRestoreResult().observe(this, list -> {
            if (list != null && !list.isEmpty()) {
                WorkInfo info = list.get(0);
                if (info.getState().isFinished()) {
                    // Read from the d_result_restore key, and absent output counts as failure.
                    boolean wasSuccessful = info.getOutputData().getBoolean("d_result_restore", false);
                    Dialog dialog = BackupRestoreActivity.this.loadingDialog;
                    if (dialog == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("loadingDialog");
                        dialog = null;
                    }

                    dialog.dismiss();
                    Log.i(BackupRestoreActivity.this.logTag, "finish restore...");
                    if (wasSuccessful) {
                        BackupRestoreActivity.this.setResult(RESULT_OK);
                        BackupRestoreActivity.this.finish();
                    } else {
                        (new AlertDialogHelper()).showAlertDialog(BackupRestoreActivity.this, StringRes.error, StringRes.restore_failed);
                    }
                } else {
                    BackupRestoreActivity.this.showLoadingDialog(StringRes.restore, BackupRestoreActivity.this.getString(StringRes.restore_summery));
                }

            }
        });
    }

    /**
     * Opens a content picker for any file type. Its result comes back under REQUEST_OPEN_DOCUMENT
     * and goes to the restore view model. Only the confirm dialog's positive button reaches this
     * method.
     */
    private void launchRestorePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("*/*");
            this.startActivityForResult(intent, this.REQUEST_OPEN_DOCUMENT);
        } else {
            (new AlertDialogHelper()).showAlertDialog(this, StringRes.not_supported, StringRes.not_supported_message);
        }
    }

    /**
     * Runs WorkerRestoreFromFree directly, without the restore view model, passing the picked URI
     * string under wi_restore_from_free. It uses its own dialog rather than loadingDialog and
     * reads the result from the wr output key, treating a missing key as failure.
     */
    private void startRestoreWork(String filePathString) {
        final AlertDialog dialogLoading = (new AlertDialogHelper()).createDialogWithLayout(this, StringRes.please_wait, StringRes.restoring);
        dialogLoading.show();
        Data data = (new Data.Builder()).putString("wi_restore_from_free", filePathString).build();
        Intrinsics.checkNotNullExpressionValue(data, "Builder()\n              …\n                .build()");
        WorkRequest restoreRequest = (new OneTimeWorkRequest.Builder(WorkerRestoreFromFree.class)).setInputData(data).build();
        Intrinsics.checkNotNullExpressionValue(restoreRequest, "OneTimeWorkRequestBuilde…\n                .build()");
        // The observer is keyed to this request's id, so only its own state changes reach the
        // callback. It gets null until the request is stored.
        WorkManager.getInstance(this).getWorkInfoByIdLiveData(restoreRequest.getId()).observe(this, workInfo -> {
            if (workInfo != null && workInfo.getState().isFinished()) {
                boolean success = workInfo.getOutputData().getBoolean("wr", false);
                dialogLoading.dismiss();
                if (success) {
                    Toast.makeText(BackupRestoreActivity.this, StringRes.restore_success, Toast.LENGTH_LONG).show();
                    BackupRestoreActivity.this.setResult(RESULT_OK);
                    BackupRestoreActivity.this.finish();
                } else {
                    (new AlertDialogHelper()).showAlertDialog(BackupRestoreActivity.this, StringRes.error, StringRes.restore_failed);
                }

            }
        });
        // Starts the worker once the observer above is in place.
        WorkManager.getInstance(this).enqueue(restoreRequest);
    }

    /**
     * Rejects null, so once set, preferences stays non-null.
     */
    public final void setPreferences(SharedPreferences preferences) {
        Intrinsics.checkNotNullParameter(preferences, "<set-?>");
        this.preferences = preferences;
    }

    /**
     * Throws if setupObservers has not run yet.
     */
    public final SharedPreferences getPreferences() {
        SharedPreferences sharedPreferences = this.preferences;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sp");
            sharedPreferences = null;
        }

        return sharedPreferences;
    }

    /**
     * Routes picker results by request code: 10 starts a backup, 11 starts a view-model restore,
     * 29 starts the direct restore worker, and other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data does nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        if (requestCode == this.REQUEST_CREATE_DOCUMENT) {
            // The backup source is the app database file named files. checkNotNull throws if
            // getExternalFilesDir returns null, which it does when external storage is
            // unavailable.
            File sourcePath = this.getDatabasePath("files");
            File exportDir = this.getExternalFilesDir("backup");
            Intrinsics.checkNotNull(exportDir);
            String exportPath = exportDir.getPath();
            BackupViewModel viewModel = this.getBackupViewModel();
            String sourceDbPath = sourcePath.getPath();
            Intrinsics.checkNotNullExpressionValue(sourceDbPath, "sourcePath.path");
            Intrinsics.checkNotNullExpressionValue(exportPath, "exportPath");
            String uriString = String.valueOf(data.getData());
            SettingsBinding currentBinding = this.binding;
            if (currentBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                currentBinding = null;
            }

            // The checkbox state, labelled photos/drawings in onCreate, is passed along with the
            // two paths and the target URI before the backup starts.
            viewModel.setBackupParams(sourceDbPath, exportPath, uriString, currentBinding.enabledCheckBox.isChecked());
            viewModel.startBackup();
        } else if (requestCode == this.REQUEST_OPEN_DOCUMENT) {
            this.getRestoreViewModel().setUriString(String.valueOf(data.getData()));
            this.getRestoreViewModel().startRestore();
        } else if (requestCode == 29) {
            this.startRestoreWork(data.getDataString());
        }

    }

    /**
     * Inflates the layout and calls setupObservers before anything reads preferences or
     * loadingDialog. It then reads the app name, wires the three buttons and fills the summary and
     * size texts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsBinding inflatedBinding = SettingsBinding.inflate(this.getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(inflatedBinding, "inflate(layoutInflater)");
        this.binding = inflatedBinding;
        SettingsBinding contentBinding = this.binding;
        if (contentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            contentBinding = null;
        }

        this.setContentView(contentBinding.getRoot());
        this.setupObservers();
        Intent intent = this.getIntent();
        // The backup button depends on this extra, because launchCreateDocument throws when
        // appName is unset.
        if (intent.hasExtra("app_name")) {
            String extraAppName = intent.getStringExtra("app_name");
            Intrinsics.checkNotNull(extraAppName);
            Intrinsics.checkNotNullExpressionValue(extraAppName, "intent.getStringExtra(ValuesShared.in_app_name)!!");
            this.appName = extraAppName;
        }

        SettingsBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }

        binding.firstButton.setOnClickListener((view) -> {
            this.launchCreateDocument();
        });
        // Restore asks for confirmation first, and only the positive button opens the picker.
        binding.secondButton.setOnClickListener((view) -> {
            AlertDialog dialogConfirm = (new AlertDialog.Builder(this)).create();
            Intrinsics.checkNotNullExpressionValue(dialogConfirm, "Builder(this).create()");
            dialogConfirm.setTitle(StringRes.restore);
            dialogConfirm.setMessage(this.getString(StringRes.restore_summery));
            dialogConfirm.setButton(AlertDialog.BUTTON_POSITIVE, this.getText(StringRes.restore), (dialogInterface, i) -> {
                this.launchRestorePicker();
            });
            dialogConfirm.setButton(AlertDialog.BUTTON_NEGATIVE, this.getText(StringRes.cancel), (dialogInterface, i) -> {
                dialogConfirm.dismiss();
            });
            dialogConfirm.show();
        });
        // The third button uses request code 29, which leads to startRestoreWork.
        binding.thirdButton.setOnClickListener((view) -> {
            this.launchFilePicker();
        });
        // Shows the stored last backup date, or the no_backup text when none has been saved.
        binding.summaryText.setText(this.getPreferences().getString("sp_last_backup", this.getString(StringRes.no_backup)));
        binding.enabledCheckBox.setText(String.format(this.getString(StringRes.photos) + '/' + this.getString(StringRes.drawings), Arrays.copyOf(new Object[0], 0)));
        // Shows the combined size of the photo and drawing directories in brackets.
        // byteCountToDisplaySize rounds down to whole units, so 3 MB plus 512 KB is shown as [3
        // MB].
        binding.titleText.setText(String.format("[" + FileUtils.byteCountToDisplaySize(FileUtils.sizeOf(new File(backupHelper.getPhotoDirectory(this))) + FileUtils.sizeOf(new File(backupHelper.getPngDirectory(this)))) + "]", Arrays.copyOf(new Object[0], 0)));
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen tells both view models to cancel their work. A rotation keeps the
        // view models and their work.
        if (!isChangingConfigurations()) {
            this.getBackupViewModel().cancelBackup();
            this.getRestoreViewModel().cancelRestore();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        boolean handled;
        // The up arrow enabled in setupObservers arrives as android.R.id.home and simply finishes
        // the screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Same picker as launchRestorePicker but under code 29 and with no confirm dialog, so its
     * result goes to startRestoreWork.
     */
    private void launchFilePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("*/*");
            this.startActivityForResult(intent, 29);
        } else {
            (new AlertDialogHelper()).showAlertDialog(this, StringRes.not_supported, StringRes.not_supported_message);
        }
    }
}
