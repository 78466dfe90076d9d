/*
 * Captures a photo: the button sends an image-capture intent for a result, and onActivityResult
 * keeps the returned thumbnail in a field and shows it. The field lets a rebuilt view show the
 * last photo while this instance lives; it is not written to the saved state.
 */
package app.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;

/**
 * The selfie screen of the media tab: its button asks the camera app for a photo, and the
 * thumbnail the camera app returns is shown above the button.
 */
public class SelfieFragment extends Fragment {

    public static final String TAG = "SelfieFragment";

    /**
     * onActivityResult checks this code, so only the answer to this request is handled.
     */
    private static final int TAKE_PHOTO_REQUEST = 1;

    private AppCompatImageView photoView;
    /**
     * Null until a photo comes back; setImageBitmap(null) then leaves the view empty.
     */
    private Bitmap photo;

    public SelfieFragment() {
        // Required empty public constructor
    }

    public static SelfieFragment newInstance() {
        return new SelfieFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_selfie, container, false);

        photoView = root.findViewById(R.id.selfie_photo_imageview);
        // Shows the kept photo again when the view is rebuilt, for example on return from the back
        // stack.
        photoView.setImageBitmap(photo);

        AppCompatButton takePhotoButton = root.findViewById(R.id.selfie_take_photo_button);
        // The button colour comes from MainActivity's shared static.
        takePhotoButton.setBackgroundColor(MainActivity.buttonColor);
        takePhotoButton.setOnClickListener(view -> takePhoto());

        return root;
    }

    private void takePhoto() {
        try {
            // No output URI is passed, so the camera app returns only a small bitmap in the
            // result.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO_REQUEST);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString());
        }
    }

    /** The camera app returns a small photo in the "data" extra when no output file is given. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the previous photo in place.
        if (requestCode == TAKE_PHOTO_REQUEST && resultCode == Activity.RESULT_OK) {
            photo = (Bitmap) data.getExtras().get("data");
            photoView.setImageBitmap(photo);
        }
    }
}
