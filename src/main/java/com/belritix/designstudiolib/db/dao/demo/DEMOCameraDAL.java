/*
 * Reads the demo camera table in two shapes: getAll builds CameraDescriptor objects with parsed
 * Uri addresses, while getAllSoap builds CameraSOAPReponseData objects that keep the addresses as
 * plain strings. Both select every column and map the same positions, 0 key through 8 external
 * address, so they stay in step only while the table keeps that order.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;

import java.util.ArrayList;

import model.camera.CameraDescriptor;

import net.gartania.camera.model.CameraSOAPReponseData;

public class DEMOCameraDAL extends BaseDemoDBDAL {

    private static final String COLUMN_CAMERA_LOGIN = "login";
    private static final String COLUMN_CAMERA_PASSWORD = "password";
    private static final String COLUMN_CAMERA_CAMERACLSID = "cameraClsid";
    private static final String COLUMN_CAMERA_FORMATCLSID = "formatClsid";
    private static final String COLUMN_CAMERA_SITEKEY = "siteKey";
    private static final String COLUMN_CAMERA_URL = "url";
    private static final String COLUMN_CAMERA_URLEXTERNE = "urlExterne";
    private static final String COLUMN_CAMERA_LABEL = "label";
    private static final String COLUMN_CAMERA_PICTUREKEY = "pictureKey";
    public static final String COLUMN_CAMERA_KEY = "key";

    public static final String TABLE_NAME = "DEMOCamera";

    public DEMOCameraDAL(Context context) {
        super(context);
    }

    public ArrayList<CameraDescriptor> getAll(){

        Cursor cursor = getOpenedDB().query(TABLE_NAME, null, null, null, null, null, null);

        // Sized to the row count so adding each camera does not regrow the list.
        ArrayList<CameraDescriptor> cameras = new ArrayList<>(cursor.getCount());

        while(cursor.moveToNext()){

            CameraDescriptor cam = new CameraDescriptor();
            // Positions: 0 key, 1 login, 2 password, 3 camera class id, 4 format class id, 5
            // picture key, 6 label, 7 internal address, 8 external address.
            cam.setCameraKey(cursor.getString(0));
            cam.setLogin(cursor.getString(1));
            cam.setPassword(cursor.getString(2));
            cam.setCameraCLSID(cursor.getString(3));
            cam.setFormatCLSID(cursor.getString(4));
            cam.setPictureKey(cursor.getString(5));
            cam.setLabel(cursor.getString(6));
            // If parsing throws NullPointerException, such as for a null column value, the
            // internal address is set to null and the remaining cameras are still read.
            try{
                cam.setInternalUrl(Uri.parse(cursor.getString(7)));
            }catch (NullPointerException e)
            {cam.setInternalUrl(null);}
            try{
                // Same handling for the external address at position 8.
                cam.setExternalUrl(Uri.parse(cursor.getString(8)));
            }catch (NullPointerException e)
            {cam.setExternalUrl(null);}

            cameras.add(cam);
        }

        cursor.close();

        return cameras;
    }

    public ArrayList<CameraSOAPReponseData> getAllSoap(){

        Cursor cursor = getOpenedDB().query(TABLE_NAME, null, null, null, null, null, null);

        ArrayList<CameraSOAPReponseData> cameras = new ArrayList<>();

        while(cursor.moveToNext()){

            CameraSOAPReponseData cam = new CameraSOAPReponseData();
            cam.setCamera_key(cursor.getString(0));
            cam.setLogin(cursor.getString(1));
            cam.setPassword(cursor.getString(2));
            cam.setCamera_clsid(cursor.getString(3));
            cam.setFormat_clsid(cursor.getString(4));
            cam.setPicture_key(cursor.getString(5));
            cam.setLabel(cursor.getString(6));
            // Addresses stay as raw strings here, so a null column passes through as null without
            // any parsing.
            cam.setUrl(cursor.getString(7));
            cam.setUrl_ext(cursor.getString(8));

            cameras.add(cam);
        }

        cursor.close();

        return cameras;
    }
}
