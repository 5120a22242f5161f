/*
 * Builds a shareable image for one finished exercise result. The result id passed to show2 is
 * loaded into an ExerciseReport and turned into summary texts. One of ten built-in backgrounds is
 * darkened and overlaid with the logo, those texts and, optionally, a per-item accuracy breakdown.
 * Thumbnail taps and the details switch both redraw through renderShareImage, which reads the
 * texts, entries, logo and views set up in onCreate and onCreateView. The share button writes the
 * rendered bitmap to a JPEG and hands it to a system chooser through a FileProvider URI; bitmaps
 * are recycled when replaced and in onDestroy.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartrainingpro.R;

import app.analytics.Analytics;
import app.db.ExerciseRepository;
import app.exercise.Exercise;
import app.statistics.ExerciseReport;
import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocialShareFragment extends Fragment {

    /**
     * Report for the single session, built in loadResult; its entries feed sessionItems and its
     * totals feed successRateText.
     */
    public ExerciseReport result;
    public List<ExerciseReport.Entry> sessionItems;
    private long resultId;
    /**
     * Latest composed image, shown in shareImageView and sent by the share button; recycled before
     * each re-render.
     */
    Bitmap renderedImage;
    /**
     * Decoded background for selectedIndex, cached so details toggles reuse it; selectImage clears
     * it to force decoding the new background.
     */
    Bitmap baseImage;
    Bitmap logoBitmap;
    ImageView shareImageView;

    Switch detailsSwitch;
    /**
     * -1 until selectImage runs; renderShareImage indexes both image arrays with it, so rendering
     * needs a selection first.
     */
    int selectedIndex = -1;
    /**
     * Ten thumbnails in the same order as SHARE_IMAGES, so a thumbnail's list position is its
     * background index.
     */
    List<ImageView> builtinThumbs = new ArrayList<>();

    /**
     * Indexed in parallel with SHARE_IMAGE_HEIGHTS and builtinThumbs; all three must keep the same
     * length and order.
     */
    private static final int[] SHARE_IMAGES = {
            R.drawable.share_img_sheet1,
            R.drawable.share_img_piano1,
            R.drawable.share_img_guitar1,
            R.drawable.share_img_bass1,
            R.drawable.share_img_sheet2,
            R.drawable.share_img_piano2,
            R.drawable.share_img_piano3,
            R.drawable.share_img_guitar4,
            R.drawable.share_img_guitar3,
            R.drawable.share_img_guitar2
    };

    // alpha of the dark overlay drawn over each share image
    private static final int[] SHARE_IMAGE_HEIGHTS = {
            180, 150, 180, 180, 150, 150, 180, 150, 150, 150
    };

    public String trainingName;
    public String successRateText;
    public String durationText;
    /**
     * Background of the selected thumbnail; the other thumbnails are reset to transparent.
     */
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#ff8800");

    /**
     * Writes the image as a JPEG at quality 90 into images/ under the app's files directory,
     * reusing one file name so each share overwrites the last, then sends it with ACTION_SEND
     * through a chooser.
     */
    private static void shareImage(Activity activity, Bitmap image) {
        Analytics.getInstance(activity).logCustom("Share", "ShareFragment2 - submitted", "");

        try {
            File imagesFolder = new File(activity.getFilesDir(), "images");
            File file = new File(imagesFolder, "myeartrining_screeshot.jpg");
            imagesFolder.mkdirs();
            OutputStream out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

            // The file is exposed as a FileProvider content URI, and
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it.
            Uri uri = FileProvider.getUriForFile(activity, activity.getResources().getString(R.string.socialshare_provider_authorities), file);
            String msg = "Just finished #MyEarTraining exercise";

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/jpeg");
            intent.setDataAndType(uri, activity.getContentResolver().getType(uri));
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivity(Intent.createChooser(intent, msg));
        }
        catch(Exception ex) {
            Analytics.getInstance(activity).logException(ex);
            Toast.makeText(activity, "Sharing failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ascending order: lower accuracy first, and on equal accuracy the lower total first; e.g. 0.5
     * with total 10 sorts before 0.5 with total 12, and both sort before 0.8 with total 3.
     */
    private static int compareEntries(ExerciseReport.Entry entry1, ExerciseReport.Entry entry2) {
        int result = Float.compare(entry1.getAccuracy(), entry2.getAccuracy());
        if(result == 0) {
            result = ((Integer)entry1.getTotal()).compareTo(entry2.getTotal());
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onThumbSelected(int idx, View view) {
        selectImage(idx);
    }

    private void onShareClicked(View view) {
        shareRenderedImage();
    }

    private void onDetailsToggled(CompoundButton buttonView, boolean isChecked) {
        onSettingsChanged();
    }


    /**
     * Must run before any rendering, because it sets result, sessionItems and the three texts that
     * renderShareImage draws.
     */
    private void loadResult() {
        DBExerciseResult dbExerciseResult = ExerciseRepository.getInstance(getContext()).getExerciseResultById(resultId);
        long exerciseId = dbExerciseResult.getExerciseId();
        DBExercise exercise = ExerciseRepository.getInstance(getContext()).loadExercise(exerciseId);

        result = ExerciseReport.create(getContext(), ExerciseReport.Mode.ONE_SESSION, exerciseId, resultId);
        // sort by accuracy, then by total count
        sessionItems = result.getEntries();
        Collections.sort(sessionItems, (o1, o2) -> compareEntries(o1, o2));
        // A missing duration is passed as 0.
        loadTexts(exercise.getTrainingType(), dbExerciseResult.getDuration() != null ? dbExerciseResult.getDuration() : 0);
    }

    private void shareRenderedImage() {
        shareImage(getActivity(), renderedImage);
    }

    /**
     * Highlights only the chosen thumbnail, discards the cached background so the new one gets
     * decoded, then redraws.
     */
    private void selectImage(int idx) {
        ImageView view = builtinThumbs.get(idx);

        for(ImageView i : builtinThumbs) {
            i.setBackgroundColor(Color.TRANSPARENT);
        }
        view.setBackgroundColor(HIGHLIGHT_COLOR);
        selectedIndex = idx;


        if(baseImage != null) {
            baseImage.recycle();
            baseImage = null;
        }
        renderShareImage();
    }

    private void onSettingsChanged() {
        renderShareImage();
    }

    /**
     * Passes the result id as an argument and replaces the main fragment container, adding the
     * change to the back stack so Back returns to the previous screen.
     */
    public static void show2(FragmentActivity fragmentActivity, long resultId) {
        Fragment newFragment = new SocialShareFragment();
        Bundle args = new Bundle();
        args.putLong("PARAM_RESULT_ID", resultId);
        newFragment.setArguments(args);

        FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void renderShareImage() {
        if(renderedImage != null) {
            renderedImage.recycle();
        }

        // inScaled = false keeps the resource at its pixel size, so the fixed coordinates below,
        // such as the logo at x 890, land the same on every screen density.
        if(baseImage == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            baseImage = BitmapFactory.decodeResource(getResources(), SHARE_IMAGES[selectedIndex], options);
        }

        // Draws on a mutable ARGB_8888 copy so the cached baseImage stays untouched for later
        // re-renders.
        renderedImage = baseImage.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(renderedImage);

        Paint overlayPaint = new Paint();
        overlayPaint.setColor(Color.BLACK);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setAlpha(SHARE_IMAGE_HEIGHTS[selectedIndex]);
        // Darkens the whole picture with black at that image's alpha, underneath the white text
        // drawn next.
        canvas.drawRect(new Rect(0, 0, renderedImage.getWidth(), renderedImage.getHeight()), overlayPaint);

        Paint p3 = new Paint();
        canvas.drawBitmap(logoBitmap, 890, 10, p3);

        boolean detailsSwitchChecked = detailsSwitch.isChecked();

        Paint p = new Paint();
        Paint p2 = new Paint();
        Paint p4 = new Paint();
        Paint p5 = new Paint();
        p.setColor(Color.WHITE);
        p2.setColor(Color.WHITE);
        p4.setColor(Color.WHITE);
        p5.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.CENTER);
        p2.setTextAlign(Paint.Align.CENTER);
        p4.setTextAlign(Paint.Align.CENTER);
        // With details on, the header uses smaller fonts and moves up (name at y 120 instead of
        // 250) to leave room for entry rows starting at y 350.
        p.setTextSize(detailsSwitchChecked ? 65f : 70f);
        p2.setTextSize(detailsSwitchChecked ? 50f : 55f);
        p4.setTextSize(detailsSwitchChecked ? 50f : 55f);

        int nameY = detailsSwitchChecked ? 120 : 250;
        int successY = detailsSwitchChecked ? 180 : 330;
        int durationY = detailsSwitchChecked ? 240 : 390;

        canvas.drawText(trainingName, renderedImage.getWidth() / 2, nameY, p);
        canvas.drawText(successRateText, renderedImage.getWidth() / 2, successY, p2);
        canvas.drawText(durationText, renderedImage.getWidth() / 2, durationY, p4);

        if(detailsSwitchChecked) {
            int perLine = 1;
            int entryFontSize = 0;
            int padLen = 0;
            int verticalStep = 0;
            int topPadding = 350;

            // Layout by entry count: up to 2 entries use one column, font 50 and 80 px rows; 3 to
            // 4 use two columns, font 40 and 70 px rows; 5 or more use two columns, font 30 and 40
            // px rows.
            if (sessionItems.size() <= 2) {
                perLine = 1;
                entryFontSize = 50;
                padLen = 700;
                verticalStep = 80;
            } else if (sessionItems.size() <= 4) {
                entryFontSize = 40;
                perLine = 2;
                padLen = 500;
                verticalStep = 70;
            } else if (sessionItems.size() >= 5) {
                entryFontSize = 30;
                perLine = 2;
                padLen = 500;
                verticalStep = 40;
            }

            p5.setTextSize(entryFontSize);

            // Entry i sits in column i % perLine of row i / perLine, with its name left-aligned
            // and its percent right-aligned within padLen around the column centre; e.g. with two
            // columns on a 1200 px image, entry 3 centres at 900 and spans 650 to 1150 at y 350 +
            // 70 in the 3-4 entry layout.
            for(int i = 0; i < sessionItems.size(); i++) {
                int line =  i / perLine;
                int partWidth = renderedImage.getWidth() / perLine;
                int centerOffset = (i - line * perLine) * partWidth + partWidth / 2;
                ExerciseReport.Entry entry = sessionItems.get(i);
                p5.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(entry.name, centerOffset - padLen / 2, topPadding + line * verticalStep, p5);

                String v = entry.getCorrectPercent() + "%";
                p5.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(v, centerOffset + padLen / 2, topPadding + line * verticalStep, p5);
            }
        }

        // Replaces the preview with the new bitmap; the previous one was recycled at the start of
        // this call.
        shareImageView.setImageBitmap(renderedImage);
    }

    void loadTexts(int trainingTypeInt, int duration) {
        // The stored training type is an ordinal into Exercise.TrainingType.values().
        Exercise.TrainingType trainingType = Exercise.TrainingType.values()[trainingTypeInt];
        trainingName = trainingType.getShareName(getContext());
        // Fills the format string with the correct percent, the correct count and the total.
        successRateText = getString(R.string.socialshare_img_success_rate,
                result.getCorrectPercent() + "%",
                String.valueOf(result.getCount(true)),
                String.valueOf(result.getTotal()));
        durationText = getString(R.string.socialshare_img_duration, AppUtils.formatDuration(duration));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // A fresh fragment reads the id from the arguments set by show2; a recreated one takes the
        // id and the selected background from the saved state.
        if(savedInstanceState == null) {
            resultId = getArguments().getLong("PARAM_RESULT_ID");
        }
        else {
            resultId = savedInstanceState.getLong("PARAM_RESULT_ID");
            selectedIndex = savedInstanceState.getInt("STORED_STATE_SELECTED_IMAGE");
        }

        loadResult();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        // Logo decoded once per fragment without density scaling, so it matches the background's
        // pixel coordinates; recycled in onDestroy.
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_white_300, options);
     }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.social_share_fragment, container, false);

        shareImageView = (ImageView)rootView.findViewById(R.id.shareImage);
        // Cleared first because the view can be recreated while the fragment and this list
        // survive.
        builtinThumbs.clear();
        builtinThumbs.add((ImageView)rootView.findViewById(R.id.smallImageBuiltin1));
        builtinThumbs.add((ImageView)rootView.findViewById(R.id.smallImageBuiltin2));
        builtinThumbs.add((ImageView)rootView.findViewById(R.id.smallImageBuiltin3));
        builtinThumbs.add((ImageView)rootView.findViewById(R.id.smallImageBuiltin4));
        builtinThumbs.add((ImageView)rootView.findViewById(R.id.smallImageBuiltin5));
        builtinThumbs.add((ImageView)rootView.findViewById(R.id.smallImageBuiltin6));
        builtinThumbs.add((ImageView)rootView.findViewById(R.id.smallImageBuiltin7));
        builtinThumbs.add((ImageView)rootView.findViewById(R.id.smallImageBuiltin8));
        builtinThumbs.add((ImageView)rootView.findViewById(R.id.smallImageBuiltin9));
        builtinThumbs.add((ImageView)rootView.findViewById(R.id.smallImageBuiltin10));

        for(int i = 0; i < builtinThumbs.size(); i++) {
            int idx = i;
            ImageView view = builtinThumbs.get(i);
            // idx is copied per iteration so each listener captures its own index.
            view.setOnClickListener(view1 -> onThumbSelected(idx, view1));
        }

        View shareBtn = rootView.findViewById(R.id.btnShare);
        shareBtn.setOnClickListener(view -> onShareClicked(view));

        detailsSwitch = (Switch)rootView.findViewById(R.id.shareSwitchDetails);
        // Toggling details re-renders using the cached background.
        detailsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onDetailsToggled(buttonView, isChecked));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Recycles all three bitmaps and drops the references so they are not drawn after
        // destruction.
        if(renderedImage != null) {
            renderedImage.recycle();
        }
        if(baseImage != null) {
            baseImage.recycle();
        }
        if(logoBitmap != null) {
            logoBitmap.recycle();
        }
        renderedImage = null;
        this.baseImage = null;
        this.logoBitmap = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getContext()).logScreen("ShareFragment");
        getActivity().setTitle(getResources().getString(R.string.socialshare_title));
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(null);

        // Selects and renders the first background on each resume, giving renderShareImage a valid
        // index.
        selectImage(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys as read back in onCreate.
        outState.putLong("PARAM_RESULT_ID", resultId);
        outState.putInt("STORED_STATE_SELECTED_IMAGE", selectedIndex);
    }
}
