/*
 * Collects PDF export options and a destination, then hands the export to a WorkManager job and
 * keeps a loading dialog up until that job ends. onCreate reads the item list, pro flag and folder
 * from the intent. The save button gets a destination URI from the system create-document picker
 * or, below KitKat, by building a file in the given folder. Both routes reach exportPdf, which
 * packs the checkbox states, list, URI and pro flag into the work input, observes the request and
 * enqueues it.
 */
package tormemex.corp.pdf

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.notes.model.AlertDialogHelper
import app.notes.model.FileUtils
import bindings.OptionsBinding
import com.evnedor.lib.worker.WorkerPDF
import java.io.File
import res.StringRes

class PDFActivity : AppCompatActivity() {
    private lateinit var binding: OptionsBinding
    private lateinit var loadingDialog: AlertDialog
    /**
     * Read from the in_pass extra; exportPdf asserts that it is non-null.
     */
    private var passedList: ArrayList<String>? = null
    private var isPro = 0
    private val tag = "PDFActivity"
    /**
     * Starts as the folder from the intent. The pre-KitKat save turns it into the full file path
     * shown in the success message.
     */
    private var pdfPath = ""

    // Activity Result Launcher
    private val fileLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult -> onFilePicked(result) }

    private fun exportPdf(dosUri: String) {
        Log.i(tag, "export process start...")
        loadingDialog.show()
        // Packed as second, third, first, so the worker receives the checkbox states in that
        // position order.
        val secondChecked = if (binding.secondCheckBox.isChecked) 1 else 0
        val thirdChecked = if (binding.thirdCheckBox.isChecked) 1 else 0
        val firstChecked = if (binding.firstCheckBox.isChecked) 1 else 0
        val data =
            Data.Builder().putStringArray("wi_json_list_pdf", passedList!!.toTypedArray())
                .putIntArray("wi_pdf_int_array", arrayOf(secondChecked, thirdChecked, firstChecked).toIntArray())
                .putString("d_uri_string", dosUri).putInt("wi_pdf_is_pro", isPro).build()
        val workRequest =
            OneTimeWorkRequest.Builder(WorkerPDF::class.java).setInputData(data).build()
        // The observer is bound to this activity's lifecycle, so updates stop arriving once it is
        // destroyed. The live data gives null until the request is stored.
        WorkManager.getInstance(this).getWorkInfoByIdLiveData(workRequest.id)
            .observe(this) { workInfo: WorkInfo? -> workInfo?.let { onExportFinished(it) } }
        WorkManager.getInstance(this).enqueue(workRequest)
        Log.i(tag, "export process end...")
    }

    private fun onExportFinished(workInfo: WorkInfo) {
        // The loading dialog stays up until the export has finished.
        if (!workInfo.state.isFinished) return
        // A missing flag reads as false, so failed or cancelled work shows no success message.
        if (workInfo.outputData.getBoolean("wr", false)) {
            // From KitKat on, the destination is a document URI rather than a known path, so only
            // a generic message is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AlertDialogHelper().showAlertDialog(
                    this,
                    StringRes.done,
                    StringRes.exportPdf
                )
            } else {
                AlertDialogHelper().showAlertDialogMessage(
                    this,
                    getString(StringRes.done),
                    getString(StringRes.savedAt) + pdfPath
                )
            }
        }
        // Runs for every finished state, whether the work succeeded or not.
        loadingDialog.dismiss()
    }

    private fun initialize() {
        Log.i(tag, "initialize...")
        // Created once, before the button is wired in onCreate, because exportPdf shows this
        // dialog.
        loadingDialog = AlertDialogHelper().createDialogWithLayout(
            this,
            StringRes.exportPdf,
            StringRes.loadingMessage
        )
        this.getSupportActionBar()?.setTitle(StringRes.exportPdf)
        this.getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
    }

    private fun onFilePicked(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val data: Intent? = result.data
            // A cancelled picker or an intent without data starts no export.
            data?.dataString?.let {
                exportPdf(
                    it
                )
            }
        }
    }

    private fun onSaveClicked(fu: FileUtils, view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "application/pdf"
            // Suggests a timestamp name, which the user may change in the picker.
            intent.putExtra(Intent.EXTRA_TITLE, "${fu.getTimestampForFileName()}.pdf")
            fileLauncher.launch(intent) // Use registered launcher
        } else {
            // The folder is read from the intent again, so a second save is not put under the
            // first file's name. An empty pdfPath means the intent gave no directory, so nothing
            // is exported.
            pdfPath = intent.extras?.getString("in_path", "") ?: ""
            if (pdfPath.isNotEmpty()) {
                val parentDir = File(pdfPath)
                if (!parentDir.exists()) parentDir.mkdirs()
                // Example: a folder /sdcard/Notes becomes /sdcard/Notes/<timestamp>.pdf, and that
                // path is kept for the message.
                pdfPath += "${File.separator}${fu.getTimestampForFileName()}.pdf"
                val file = File(pdfPath)
                val dosUri = Uri.fromFile(file).toString()
                exportPdf(dosUri)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OptionsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initialize()
        val extras = intent.extras
        if (extras != null) {
            passedList = extras.getStringArrayList("in_pass")
            isPro = extras.getInt("in_pro")
            // Stored with an empty default, which the pre-KitKat save treats as no destination.
            pdfPath = extras.getString("in_path", "")
        }
        val fileUtils = FileUtils()
        binding.button.setOnClickListener { view -> onSaveClicked(fileUtils, view) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
