/*
 * Lets the user draw freehand strokes with a pencil or a white rubber on a blank page, on a stored
 * drawing, or on top of a photo, and saves the result as a PNG. onCreate builds a toolbar row and
 * a FrameLayout that holds an optional photo under the inner DrawView. DrawView fills the
 * activity's bitmap and canvas fields in its init and paints each finished stroke into that
 * bitmap. One shared Paint is reset by the tool buttons, the color picker and onResume, using
 * selectedTool, pencilColor and the sizes read from preferences. Saving captures the whole
 * FrameLayout, writes it to a file and finishes with a result code that tells the caller whether
 * an existing file was overwritten or a new one was made.
 */
package tormemex.ss.lib.notebookshared.views

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import tormemex.ss.lib.notebookshared.NotebookDrawables
import tormemex.ss.lib.notebookshared.NotebookLayouts
import tormemex.ss.lib.notebookshared.NotebookStrings
import tormemex.ss.lib.notebookshared.NotebookViewIds
import tormemex.ss.lib.notebookshared.SharedColorIds
import tormemex.ss.lib.notebookshared.core.AppPromoter
import tormemex.ss.lib.notebookshared.core.AppRestarter
import tormemex.ss.lib.notebookshared.core.ConfirmDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import java.io.File
import java.io.FileOutputStream

class ActivityDrawingView(): AppCompatActivity(), ColorPickerDialogListener
{
    private val TAG = "ActivityDrawingView"
    private lateinit var frameLayout: FrameLayout
    private var contentParams: RelativeLayout.LayoutParams? = null
    private var preferences: SharedPreferences? = null
    private lateinit var drawView: DrawView
    private var dialog: AlertDialog? = null
    private var alertDialogs: ConfirmDialog? = null
    private var screen: AppRestarter? = null

    private var pencilColor: Int = 0
    // Both sizes are read from preferences in each onResume and default to 0 when no value is
    // stored.
    private var pencilSize: Int = 0
    private var rubberSize: Int = 0

    private var pencilButton: ImageView? = null
    private var rubberButton: ImageView? = null

    private var photoView: ImageView? = null
    private var drawingPath: String? = null
    private var isPhotoNote: Boolean = false
    private var rowId: Long? = null
    private var paint: Paint? = null
    // Set in DrawView's init; canvas wraps bitmap, so finished strokes and the clear fill go into
    // this bitmap, which DrawView draws on screen.
    private lateinit var bitmap: Bitmap
    private lateinit var canvas: Canvas
    // "pencil" or "rubber"
    private var selectedTool: String = "pencil"
    private var rootLayout: RelativeLayout? = null

    // On confirm, fills the offscreen bitmap with opaque white, which also covers a photo shown
    // beneath. invalidate() makes DrawView redraw from the changed bitmap.
    private fun showClearDialog() {

        alertDialogs = object : ConfirmDialog(this@ActivityDrawingView,
                NotebookStrings.clearTitle, NotebookStrings.buttonLabel, 0) {

            override fun onPositive() {
                canvas.drawColor(Color.WHITE)
                drawView.invalidate()
            }
        }

        alertDialogs!!.showMessage(NotebookStrings.clearMessage)
    }

    // Puts the paint back to the pencil color and size and preselects that color in the picker.
    // The chosen value comes back through onColorSelected.
    private fun openColorPicker() {
        paint!!.color = if (pencilColor == 0) Color.RED else pencilColor
        paint!!.strokeWidth = pencilSize.toFloat()
        val colorPickerDialogBuilder = ColorPickerDialog.newBuilder()
        colorPickerDialogBuilder.setColor(paint!!.color)
        colorPickerDialogBuilder.show(this)
    }

    // Draws the view and its children into a new ARGB bitmap of the view's current size. For
    // frameLayout this merges the photo and the drawing layer into one image.
    private fun captureView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    // When no drawingPath was passed in, a new file name is built from AppPromoter's directory and
    // file name. Otherwise the given file is overwritten, and for a photo note that is the photo
    // file, which then holds the photo with the strokes on it.
    private fun saveDrawing() {
        Log.i(TAG, "save called...")

        val promoter = AppPromoter()

        val bitmap = captureView(frameLayout)
        if (bitmap != null) {
            try {
                var path: String? = drawingPath
                if (path == null) {
                    path = (promoter.getDirectory(this)
                            + "/" + promoter.fileName + ".png")
                }
                val file = File(path!!)
                // The stream is closed also when writing fails.
                FileOutputStream(file).use { fileOutputStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)

                    fileOutputStream.flush()
                }

                // Result 105 with in_row_id tells the caller an existing file was rewritten.
                // Result 104 with in_drawing_title returns the path of a newly made file.
                val intent = Intent()
                if (drawingPath != null) {
                    intent.putExtra("in_row_id", rowId)
                    setResult(105, intent)
                } else {
                    intent.putExtra("in_drawing_title", path)
                    setResult(104, intent)
                }
                // The activity finishes only after the file was written; on failure the catch
                // keeps it open so the drawing is not lost.
                finish()
                Toast.makeText(this, "" + resources.getString(NotebookStrings.savedMessage) + "...",
                        Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, "error in saving = $e")
                Toast.makeText(this, NotebookStrings.saveFailedMessage, Toast.LENGTH_LONG).show()
            }

        } else {
            Toast.makeText(this, NotebookStrings.saveFailedMessage, Toast.LENGTH_LONG).show()
            finish()
        }

    }

    // Highlights exactly one of the two tool buttons. Any value other than "rubber" counts as the
    // pencil.
    private fun updateToolButtons() {
        val selectedBg = NotebookDrawables.selectedBackground
        if (selectedTool == "rubber") {
            rubberButton!!.setBackgroundResource(selectedBg)
            pencilButton!!.setBackgroundColor(Color.TRANSPARENT)
        } else {
            rubberButton!!.setBackgroundColor(Color.TRANSPARENT)
            pencilButton!!.setBackgroundResource(selectedBg)
        }
    }

    // Sizes changed while the settings screen is open are picked up by onResume when this activity
    // comes back, not here.
    private fun openSettings() {
        paint!!.strokeWidth = pencilSize.toFloat()
        val intent = Intent(this@ActivityDrawingView,
                ActivityDrawingSetting::class.java)
        startActivity(intent)
    }

    // The dialog is kept in dialog so that menuBarClearPaint can dismiss it. That handler needs
    // openMenu to have run first, or dialog!! throws.
    private fun openMenu() {
        alertDialogs = ConfirmDialog(this, 0, 0, 0)
        alertDialogs!!.setView(this@ActivityDrawingView, NotebookLayouts.menuLayout)
        dialog = alertDialogs!!.show()
    }

    // Nothing to do on dismiss: the paint changes only in onColorSelected.
    override fun onDialogDismissed(dialogId: Int) {

    }

    // The color is applied right away. The color button has already set selectedTool to "pencil",
    // so the highlighted tool matches the new paint.
    override fun onColorSelected(dialogId: Int, color: Int) {
        pencilColor = color
        paint!!.color = pencilColor

    }

    // Acts only for the view whose id is clearButton. It closes the menu first so the confirm
    // dialog is not stacked over it.
    fun menuBarClearPaint(v: View) {
        if (v.id == NotebookViewIds.clearButton) {
            dialog!!.dismiss()
            showClearDialog()
        }
    }

    // Back asks before leaving. Confirm saves, and saveDrawing finishes only on success. The
    // negative button discards the strokes and finishes.
    override fun onBackPressed() {
        alertDialogs = object : ConfirmDialog(this,
                NotebookStrings.exitTitle,
                NotebookStrings.exitButton,
                NotebookStrings.buttonLabel) {
            override fun onNegative() {
                finish()
            }

            override fun onPositive() {
                saveDrawing()
            }
        }
        alertDialogs!!.showMessage(NotebookStrings.exitMessage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // The three extras are read only when a path is given. in_row_id defaults to 0 when it is
        // missing.
        if (this.intent.hasExtra("in_drawing_path")) {
            drawingPath = this.intent.getStringExtra("in_drawing_path")
            isPhotoNote = this.intent.getBooleanExtra("in_is_photo_note", false)
            rowId = this.intent.getLongExtra("in_row_id", 0L)
        }
        screen = AppRestarter()
        rootLayout = RelativeLayout(this)
        rootLayout!!.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        rootLayout!!.setBackgroundColor(Color.WHITE)
        val tableRow = TableRow(this)
        tableRow.id = 11

        if (isPhotoNote) {
            photoView = ImageView(this)
            photoView!!.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)

            // The photo is decoded from the same path that saveDrawing later writes to. The
            // drawing layer is stacked above it.
            photoView!!.setImageBitmap(BitmapFactory.decodeFile(drawingPath))
        }

        pencilButton = ImageView(this)
        // One params object with width 0 and weight 1 is shared by all six buttons, so they split
        // the row width equally.
        val layoutParams = TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.weight = 1f
        pencilButton!!.setImageResource(SharedColorIds.pencilIcon)
        pencilButton!!.isClickable = true
        pencilButton!!.isFocusable = true
        pencilButton!!.minimumHeight = 48
        pencilButton!!.contentDescription = "pencil"
        pencilButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                paint!!.color = if (pencilColor == 0) Color.RED else pencilColor
                paint!!.strokeWidth = pencilSize.toFloat()
                selectedTool = "pencil"
                updateToolButtons()

            }
        })

        rubberButton = ImageView(this)
        rubberButton!!.setImageResource(SharedColorIds.rubberIcon)
        rubberButton!!.isClickable = true
        rubberButton!!.isFocusable = true
        rubberButton!!.minimumHeight = 48
        rubberButton!!.contentDescription = "rubber"
        rubberButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Remember the pencil color; the rubber paints white
                if (selectedTool != "rubber") {
                    pencilColor = paint!!.color
                }
                paint!!.color = Color.WHITE
                paint!!.strokeWidth = rubberSize.toFloat()
                selectedTool = "rubber"
                updateToolButtons()

            }
        })
        // Sets the starting highlight; selectedTool starts as "pencil".
        updateToolButtons()

        val colorButton = ImageView(this)
        colorButton.setImageResource(SharedColorIds.colorIcon)
        colorButton.isClickable = true
        colorButton.isFocusable = true
        colorButton.minimumHeight = 48
        colorButton.contentDescription = "color"
        colorButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openColorPicker()
                // openColorPicker has already put the paint back to the pencil color and size, so
                // choosing a color also switches tools.
                selectedTool = "pencil"
                updateToolButtons()
            }
        })

        val dividerView = ImageView(this)
        val dividerId = SharedColorIds.dividerIcon
        dividerView.setImageResource(dividerId)

        val settingsButton = ImageView(this)
        settingsButton.setImageResource(SharedColorIds.settingsIcon)
        settingsButton.isClickable = true
        settingsButton.isFocusable = true
        settingsButton.minimumHeight = 48
        settingsButton.contentDescription = "setting"
        settingsButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openSettings()
                // Switching to pencil here means onResume applies the pencil color and size when
                // the settings screen closes.
                selectedTool = "pencil"
                updateToolButtons()
            }
        })

        val dividerLast = ImageView(this)
        dividerLast.setImageResource(dividerId)

        val menuButton = ImageView(this)
        menuButton.setImageResource(SharedColorIds.menuIcon)
        menuButton.isClickable = true
        menuButton.isFocusable = true
        menuButton.minimumHeight = 48
        menuButton.contentDescription = "menu"
        menuButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openMenu()
            }
        })

        val saveButton = ImageView(this)
        saveButton.setImageResource(SharedColorIds.saveIcon)
        saveButton.isClickable = true
        saveButton.isFocusable = true
        saveButton.minimumHeight = 48
        saveButton.contentDescription = "save"
        saveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                saveDrawing()
            }
        })

        val toolbarParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)

        tableRow.addView(pencilButton, layoutParams)
        tableRow.addView(rubberButton, layoutParams)
        tableRow.addView(colorButton, layoutParams)
        tableRow.addView(settingsButton, layoutParams)
        tableRow.addView(saveButton, layoutParams)
        tableRow.addView(menuButton, layoutParams)

        tableRow.setBackgroundResource(NotebookDrawables.toolbarBackground)
        tableRow.setPadding(10, 15, 10, 15)
        tableRow.setLayoutParams(toolbarParams)
        val toolbarHeight = tableRow.height
        drawView = DrawView(this)

        contentParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        contentParams!!.addRule(RelativeLayout.BELOW, tableRow.id)
        contentParams!!.setMargins(6, toolbarHeight + 6, 6, 6)
        frameLayout = FrameLayout(this)
        frameLayout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        // The photo sits at index 0 under drawView at index 1. Strokes therefore appear over it,
        // and captureView merges both.
        if (isPhotoNote) {
            frameLayout.addView(photoView, 0)
            frameLayout.addView(drawView, 1)
        } else {
            frameLayout.addView(drawView, 0)
        }
        rootLayout!!.addView(frameLayout, 0, contentParams)
        rootLayout!!.addView(tableRow, 1, toolbarParams)
        setContentView(rootLayout, contentParams)
        // The paint is made after DrawView. That is fine because DrawView reads paint only in
        // onDraw and in touch handling, which happen later. onResume then replaces the width of 10
        // with pencilSize.
        paint = Paint()
        paint!!.isAntiAlias = true
        paint!!.isDither = true
        paint!!.color = Color.RED
        paint!!.style = Paint.Style.STROKE
        paint!!.strokeJoin = Paint.Join.ROUND
        paint!!.strokeCap = Paint.Cap.ROUND
        paint!!.strokeWidth = 10f
    }

    override fun onResume() {
        super.onResume()
        // With no stored value the stroke width becomes 0, which Paint draws as a one-pixel
        // hairline.
        pencilSize = preferences!!.getInt("sp_drawing_pencil_size", 0)
        rubberSize = preferences!!.getInt("sp_drawing_rubber_size", 0)
        // Every resume, including a return from settings, puts back the color and size of the tool
        // in use.
        if (selectedTool == "rubber") {
            paint!!.color = Color.WHITE
            paint!!.strokeWidth = rubberSize.toFloat()
        } else {
            paint!!.color = if (pencilColor == 0) Color.RED else pencilColor
            paint!!.strokeWidth = pencilSize.toFloat()
        }
    }

    // Shows the committed bitmap plus the stroke in progress. A stroke's path is painted into the
    // bitmap only on finger up.
    inner class DrawView(c: Context) : View(c) {

        private var lastX: Float = 0f
        private var lastY: Float = 0f
        /**
         * A move shorter than 4 px on both axes is ignored, which limits jitter and the number of
         * curve segments.
         */
        private val tolerance = 4f
        private val path: Path
        private val bitmapPaint: Paint

        init {
            path = Path()
            bitmapPaint = Paint(Paint.DITHER_FLAG)

            // The bitmap comes from one of three sources. A stored drawing is loaded as the layer.
            // A photo note gets a blank transparent layer, since the photo is shown by photoView.
            // A new note gets a blank transparent layer the size of the screen.
            if (drawingPath != null) {
                if (!isPhotoNote) {
                    // decodeFile returns an immutable bitmap, so it is copied as mutable before a
                    // Canvas is wrapped around it. A file that is gone or cannot be decoded gives
                    // a blank layer.
                    val preBitmap = BitmapFactory.decodeFile(drawingPath)
                        ?: Bitmap.createBitmap(screen!!.getWidth(this@ActivityDrawingView),
                            screen!!.getHeight(this@ActivityDrawingView), Bitmap.Config.ARGB_8888)
                    this@ActivityDrawingView.bitmap = preBitmap.copy(Bitmap.Config.ARGB_8888, true)
                } else {
                    val bmpWidth = screen!!.getWidth(this@ActivityDrawingView)
                    val bmpHeight = screen!!.getHeight(this@ActivityDrawingView)
                    val preBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888)

                    this@ActivityDrawingView.bitmap = preBitmap.copy(Bitmap.Config.ARGB_8888, true)
                }
            } else {
                val bmpWidth = screen!!.getWidth(this@ActivityDrawingView)
                val bmpHeight = screen!!.getHeight(this@ActivityDrawingView)
                this@ActivityDrawingView.bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888)
            }

            this@ActivityDrawingView.canvas = Canvas(this@ActivityDrawingView.bitmap)
        }

        /**
         * Each accepted move adds a quadratic curve with the last point as control and the
         * midpoint as end. Example: last point (0,0), move to (10,2): dx 10 ≥ 4, so the curve ends
         * at (5,1) and the last point becomes (10,2). A next move to (12,3) has dx 2 and dy 1 and
         * is skipped.
         */
        private fun touchMove(x: Float, y: Float) {
            val dx = Math.abs(x - lastX)
            val dy = Math.abs(y - lastY)

            if (dx.compareTo(tolerance) >= 0 || dy.compareTo(tolerance) >= 0) {
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
                lastX = x
                lastY = y
            }
        }

        /**
         * Drops any earlier path so each touch starts a separate stroke.
         */
        private fun touchDown(x: Float, y: Float) {
            path.reset()
            path.moveTo(x, y)
            this.lastX = x
            this.lastY = y
        }

        /**
         * Extends the path to the last accepted point, then paints it into the bitmap with the
         * current paint. It resets the path so onDraw does not draw the same stroke twice. This
         * canvas is the activity's field, not onDraw's parameter.
         */
        private fun touchUp() {
            path.lineTo(lastX, lastY)
            canvas.drawPath(path, paint!!)
            path.reset()
        }

        /**
         * The parameter canvas is the screen canvas and shadows the activity's bitmap canvas.
         * Drawing TRANSPARENT with the default mode leaves the pixels unchanged.
         */
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.drawColor(Color.TRANSPARENT)
            canvas.drawBitmap(this@ActivityDrawingView.bitmap, 0f, 0f, bitmapPaint)
            canvas.drawPath(path, this@ActivityDrawingView.paint!!)
        }

        /**
         * Only logs. The bitmap keeps the size set in init and is not resized here.
         */
        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            Log.i(TAG, "onSizeChanged: call...")
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            val x = event.x
            val y = event.y
            // Events other than down, move and up, such as extra pointers or cancel, are consumed
            // without a redraw.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> touchDown(x, y)

                MotionEvent.ACTION_MOVE -> touchMove(x, y)

                MotionEvent.ACTION_UP -> touchUp()

                else -> return true
            }
            // Redraws so the stroke in progress follows the finger.
            invalidate()
            return true
        }
    }
}
