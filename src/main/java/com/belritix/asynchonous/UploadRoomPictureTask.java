/*
 * Uploads a room picture in the background and then applies it to a room. When the local file
 * exists, it reads the EXIF orientation, decodes and rotates the image into full-size JPEG bytes,
 * and derives a copy 130 pixels wide. It uploads the small copy first as "BASE", then the full
 * image as "HD" linked to the returned base key. It then sends an apply request with that key, the
 * room key, the upload type and the password. Without a local file, it applies server_picture_key
 * directly. Cancellation is checked between steps and ends the work with false.
 */
package com.belritix.asynchonous;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Log;

import data.mobile.request.ApplyMobilePictureRequest;
import data.picture.request.UploadPictureRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class UploadRoomPictureTask extends AsyncTask<Void, Void, Boolean>
{

    /**
     * Optional listener, read both on the background thread and in onPostExecute; every use checks
     * it for null.
     */
    private OnRoomPictureUploadedListener roomPictureListener;
    private String upload_type;
    private String room_key;
    private String password;

    /**
     * Set only just before doInBackground returns true, so the listener receives null after any
     * failure.
     */
    private String picture_key;
    /**
     * Key applied as-is when there is no local file to upload.
     */
    private String server_picture_key;
    private File output;


    public void setRoomPictureListener(OnRoomPictureUploadedListener roomPictureListener) {
        this.roomPictureListener = roomPictureListener;
    }

    public UploadRoomPictureTask(String room_key, String upload_type, String password, String server_picture_key, File output) {
        this.room_key = room_key;
        this.upload_type = upload_type;
        this.password = password;
        this.server_picture_key = server_picture_key;
        this.output = output;
    }



    @Override
    protected Boolean doInBackground(final Void... params)
    {

        // At least one source is required: a server key, or a local file that exists.
        if ( ( server_picture_key == null && ( output == null || !output.exists() ) ) || isCancelled() )  return false;

        // Stays the server key unless a local upload succeeds, in which case it becomes the
        // returned base key.
        String applied_picture_key = server_picture_key;

        //////////////////////////////////////////////////////////////////////
        //
        // Upload HD and SD pictures if local picture file exist
        //

        if (output != null && output.exists() ) {

            ////////////////////////////////////////////
            //
            // Get picture rotation
            //

            BitmapFactory.Options options;
            Bitmap bitmap = null;

            // Stays 0 when the EXIF read fails or the orientation is normal or any value other
            // than the three rotations, such as a mirrored one.
            int rotation = 0;

            Log.d("LD_TAG","CORE | PICTURE UPLOAD File read exif attribute" );

            try {

                ExifInterface exif = new ExifInterface(output.getAbsolutePath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                if(orientation == ExifInterface.ORIENTATION_ROTATE_180)  rotation= 180;
                else if(orientation == ExifInterface.ORIENTATION_ROTATE_90) rotation = 90;
                else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) rotation = 270;

            } catch (IOException e) {
                e.printStackTrace();
            }

            if ( isCancelled() )  return false;

            Log.d("LD_TAG","CORE | PICTURE UPLOAD File exist! rotation=" + rotation );

            ////////////////////////////////////////////
            //
            // Push file to HD picture
            //

            boolean enough_memory = false;
            ByteArrayOutputStream hd_stream = null;
            // Takes the values 1 and 2, so there are at most two decode attempts. It divides the
            // width and height of the rotated bitmap when rotating.
            int hd_quality = 1;

            // OutOfMemoryError is caught inside the loop, so a failed decode, rotation or
            // compression on the first pass leads to a second pass with hd_quality 2. For example,
            // a 4000x3000 picture rotated 90 degrees becomes 1500x2000 on that pass.
            while ( !enough_memory && hd_quality < 3 ) {

                try {

                    Log.d("LD_TAG","CORE | PICTURE UPLOAD Read File to HD Bitmap attempt=" + hd_quality );

                    // The bounds-only decode fills outWidth and outHeight without allocating
                    // pixels; here those sizes are only logged.
                    options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(output.getAbsolutePath(), options);
                    Log.d("LD_TAG","CORE | PICTURE UPLOAD Picture size width=" + options.outWidth + ", height=" + options.outHeight);

                    options.inJustDecodeBounds = false;

                    // Decodes the whole file at full size without these options; decodeFile
                    // returns null when the file cannot be decoded.
                    bitmap = BitmapFactory.decodeFile(output.getAbsolutePath());

                    ////////////////////////////////////////////
                    //
                    // Execute picture rotation
                    //

                    if(rotation != 0) {

                        Log.d("LD_TAG","CORE | PICTURE UPLOAD rotate width=" + bitmap.getWidth() / hd_quality + ", height=" + bitmap.getHeight() / hd_quality );

                        Matrix matrix = new Matrix();
                        matrix.preRotate(rotation);
                        matrix.postScale(1f / hd_quality, 1f / hd_quality);
                        // Rotates the whole picture and scales each side by 1/hd_quality. On the
                        // second attempt that is half of each side.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }

                    hd_stream = new ByteArrayOutputStream();

                    // A null bitmap leaves enough_memory false, so the loop retries, and the check
                    // after the loop then returns false.
                    if (bitmap!=null) {

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, hd_stream);

                        enough_memory = true;
                    }

                }
                catch (OutOfMemoryError e)
                {
                    e.printStackTrace();
                }

                hd_quality++;
            }

            // Reaching this point means HD JPEG bytes exist in hd_stream and bitmap holds the
            // rotated image.
            if ( bitmap==null || hd_stream==null || !enough_memory || isCancelled() ) return false;

            Log.d("LD_TAG","CORE | PICTURE UPLOAD HD Bitmap OK!" );

            ////////////////////////////////////////////
            //
            // Push HD Bitmap to SD picture
            //

            enough_memory = false;
            int sd_quality = 1;
            ByteArrayOutputStream sd_stream = null;

            // Pictures 130 pixels wide or narrower get no SD copy; sd_stream stays null and the HD
            // bytes are sent as the base picture.
            if (bitmap.getWidth()>130)
            {

                // Both passes use the same 130-pixel target, so the second pass retries only after
                // an OutOfMemoryError.
                while ( !enough_memory && sd_quality < 3 ) {

                    try {

                        Log.d("LD_TAG","CORE | PICTURE UPLOAD HD Bitmap to SD Bitmap attempt=" + sd_quality );

                        // Height keeps the aspect ratio in integer arithmetic, multiplying before
                        // dividing. For 1500x2000: 130 * 2000 / 1500 = 173.
                        Bitmap sd_bitmap = Bitmap.createScaledBitmap(bitmap,
                                130, 130 * bitmap.getHeight()
                                        / bitmap.getWidth(),
                                false);

                        sd_stream = new ByteArrayOutputStream();

                        sd_bitmap.compress(Bitmap.CompressFormat.JPEG,
                                100, sd_stream);

                        enough_memory = true;

                    }
                    catch (OutOfMemoryError e)
                    {
                        e.printStackTrace();
                    }

                    sd_quality++;

                }

            }
            else enough_memory = true;

            if (!enough_memory || isCancelled()) return false;

            //////////////////////////////////////////////
            //
            // Inform listener that SD upload began
            //

            if (roomPictureListener!=null) roomPictureListener.onSDUploadStarted();

            Log.d("LD_TAG","CORE | PICTURE UPLOAD SD Bitmap OK!" );

            // The base upload sends the SD bytes, or the HD bytes when no SD copy was made. It has
            // no parent key.
            Log.d("LD_TAG","CORE | PICTURE UPLOAD SD Picture request" );

            ////////////////////////////////////////////
            //
            // Push SD Picture to server
            //

            UploadPictureRequest request = new UploadPictureRequest("BASE", null, sd_stream!=null?sd_stream.toByteArray():hd_stream.toByteArray());
            request.execute();

            // The key is read right after execute; null or empty counts as failure.
            String base_picture_key = request.getResults();
            Log.d("LD_TAG","CORE | PICTURE UPLOAD base_picture_key=" + base_picture_key );

            if ( base_picture_key==null || base_picture_key.isEmpty() || isCancelled() )
                return false;

            //////////////////////////////////////////////
            //
            // Inform listener that HD upload began
            //

            if (roomPictureListener!=null) roomPictureListener.onHDUploadStarted();

            // The HD upload must follow the base upload because it is sent with base_picture_key.
            Log.d("LD_TAG","CORE | PICTURE UPLOAD HD Picture request" );

            ////////////////////////////////////////////
            //
            // Push HD picture to server
            //

            request = new UploadPictureRequest("HD", base_picture_key, hd_stream.toByteArray());
            request.execute();

            String hd_picture_key = request.getResults();
            Log.d("LD_TAG","CORE | PICTURE UPLOAD hd_picture_key=" + hd_picture_key );

            // The HD key is only checked for null; the key that gets applied is always the base
            // key.
            if ( hd_picture_key == null || isCancelled() ) return false;

            applied_picture_key = base_picture_key;
        }

        //////////////////////////////////////////////
        //
        // Inform listener that the room update is requested
        //

        if (roomPictureListener!=null) roomPictureListener.onRoomUpdateRequested();

        Log.d("LD_TAG","CORE | PICTURE UPLOAD Apply picture request" );

        // Runs for both paths: with the uploaded base key, or with server_picture_key when there
        // was no local file.
        ApplyMobilePictureRequest applyMobilePictureRequest = new ApplyMobilePictureRequest(applied_picture_key,room_key,upload_type,password);
        applyMobilePictureRequest.execute();

        // The apply request has already run, so a cancellation here still returns false even
        // though the room may be updated. A refused or failed request gives no true result.
        if ( !Boolean.TRUE.equals(applyMobilePictureRequest.getResults()) || isCancelled() ) return false;

        picture_key = applied_picture_key;

        return true;
    }

    /**
     * AsyncTask runs this on the main thread only when the task was not cancelled. It forwards the
     * result with the room key and picture_key.
     */
    @Override
    protected void onPostExecute(final Boolean success) {

        Log.d("LD_TAG","CORE | PICTURE UPLOAD result=" + success );

        if (roomPictureListener!=null) roomPictureListener.onRoomPictureUploadedListener(success,room_key,picture_key);
    }

    /**
     * Callbacks arrive in this order: onSDUploadStarted, then onHDUploadStarted, both only when a
     * local file is uploaded, then onRoomUpdateRequested. These three run on the background
     * thread, and the final result comes from onPostExecute.
     */
    public interface OnRoomPictureUploadedListener {

        void onSDUploadStarted();
        void onHDUploadStarted();
        void onRoomUpdateRequested();
        void onRoomPictureUploadedListener(Boolean success, String mRoomKey, String pictureKey);
    }
}
