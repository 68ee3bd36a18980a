/*
 * Starts the gallery picker or My Photos from two buttons. A picked image comes back through
 * onActivityResult, where its content Uri is turned into a file path with a MediaStore query. That
 * path goes to StartCropActivity as the "picture" extra; when no path can be found, a toast is
 * shown instead.
 */
package com.telmelix.funny_face.photoeditor.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelix.funny_face.photoeditor.R;

/**
 * The app's start after Splash: pick a photo from the gallery to crop and edit, or open My Photos.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    Button btn_pick, btn_my_photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        btn_pick = findViewById(R.id.btn_pick);
        btn_my_photos = findViewById(R.id.btn_my_photos);
        btn_pick.setOnClickListener(this);
        btn_my_photos.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pick:
                // The result comes back as request code 1.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_my_photos:
                startActivity(new Intent(HomeActivity.this, Activity_MyPhotosactivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, cancelled picks and empty data are all ignored here, so a
        // cancelled pick shows nothing.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // Resolves the picked content URI to a file path through the MediaStore DATA column.
            String[] filePath = {MediaStore.Images.Media.DATA};
            String picturePath = null;
            // With a null cursor or no first row, picturePath stays null and the toast branch
            // runs.
            Cursor cursor = getContentResolver().query(data.getData(), filePath, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    picturePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                }
                // Closed before either branch runs, so the cursor never outlives this call.
                cursor.close();
            }
            if (picturePath != null) {
                Intent crop = new Intent(HomeActivity.this, StartCropActivity.class);
                crop.putExtra("picture", picturePath);
                startActivity(crop);
            } else {
                Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
