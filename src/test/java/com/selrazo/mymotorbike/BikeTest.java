package com.selrazo.mymotorbike;

import static com.selrazo.mymotorbike.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BikeTest {

    private static File file(String name) {
        return new File(Environment.getExternalStorageDirectory() + "/My Motors/" + name);
    }

    /** The AddBike form with every field filled and the make date picked. */
    private static AddBike fullForm(Calendar made) {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddBike add = Robolectric.setupActivity(AddBike.class);
        String[] values = {"KA01", "Honda", "CB350", "Ravi", "350", "90", "28", "110", "32"};
        int[] fields = {R.id.editText8, R.id.editText2, R.id.editText, R.id.editText9, R.id.editText3,
                R.id.editText4, R.id.editText5, R.id.editText6, R.id.editText7};
        for (int i = 0; i < fields.length; i++) type(add, fields[i], values[i]);
        click(add, R.id.make_date);
        pickDate(made.get(Calendar.YEAR), made.get(Calendar.MONTH), made.get(Calendar.DAY_OF_MONTH));
        return add;
    }

    @Test
    public void addBikeSavesItAndOpensItsDashboard() {
        Calendar march = Calendar.getInstance();
        march.set(2020, Calendar.MARCH, 15);
        AddBike add = fullForm(march);
        assertEquals("15-Mar-2020", text(add, R.id.make_date));
        click(add, R.id.button2);

        Cursor row = rows("bikelistdb", "SELECT * FROM Bikelist");
        assertEquals(1, row.getCount());
        assertEquals("KA01 Ravi CB350 Honda 350 90 28 110 32", row.getString(0) + " " + row.getString(1) + " "
                + row.getString(2) + " " + row.getString(3) + " " + row.getInt(5) + " " + row.getInt(6) + " "
                + row.getInt(7) + " " + row.getInt(8) + " " + row.getInt(9));
        Calendar made = Calendar.getInstance();
        made.setTimeInMillis(row.getLong(4));
        assertEquals(2020, made.get(Calendar.YEAR));
        assertEquals(15, made.get(Calendar.DAY_OF_MONTH));
        assertEquals("KA01", app().getSharedPreferences("names", 0).getString("curr_bike", ""));
        assertTrue(app().getDatabasePath("KA01").exists());
        assertEquals(bike_page.class.getName(), next(add).getComponent().getClassName());
        assertTrue(add.isFinishing());
    }

    @Test
    public void addBikeWithoutRegistrationMakeOrModelSavesNothing() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddBike add = Robolectric.setupActivity(AddBike.class);
        type(add, R.id.editText8, "KA01");
        type(add, R.id.editText2, "Honda");
        click(add, R.id.button2);
        assertEquals("Registration, Model & Make cannot be empty, please specify", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("bikelistdb", "SELECT * FROM Bikelist").getCount());
        assertFalse(add.isFinishing());
    }

    @Test
    public void addBikeWithATakenRegistrationKeepsTheFirst() {
        addBike("KA01", "Honda", "CB350");
        AddBike add = Robolectric.setupActivity(AddBike.class);
        type(add, R.id.editText8, "KA01");
        type(add, R.id.editText2, "Yamaha");
        type(add, R.id.editText, "R15");
        click(add, R.id.button2);
        assertEquals("A vehicle with this registration already exists", ShadowToast.getTextOfLatestToast());
        Cursor rows = rows("bikelistdb", "SELECT model FROM Bikelist");
        assertEquals("1 CB350", rows.getCount() + " " + rows.getString(0));
        assertFalse(add.isFinishing());
    }

    /** Stands in for the picker's documents and the media store that AddBike.getImagePath reads. */
    public static class Media extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            if (uri.getAuthority().equals("media")) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
                if (a[0].equals("42")) c.addRow(new Object[]{42, path});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"document_id"});
            c.addRow(new Object[]{"image:42"});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Picks a 200x100 picture for the AddBike screen through its picker, as a user does. */
    private static void pickPicture(ActivityController<AddBike> screen, int color) throws Exception {
        File picture = file("DCIM.png");
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Media.path = picture.getPath();
        AddBike add = screen.get();
        add.findViewById(R.id.imageView3).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(7, pick.requestCode);
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A42")));
        screen.pause().resume();
    }

    @Test
    public void pickingAPictureAsksForStorageFirst() {
        AddBike add = Robolectric.setupActivity(AddBike.class);
        click(add, R.id.imageView3);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);
        for (Intent i; (i = next(add)) != null; ) assertNotEquals(Intent.ACTION_GET_CONTENT, i.getAction());
        add.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("Cannot add photo without storage permission!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedPictureIsKeptWithAThumbnail() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        Robolectric.setupContentProvider(Media.class, "com.android.providers.media.documents");
        Robolectric.setupActivity(MainActivity.class); // the launch makes the "My Motors" folder
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<AddBike> screen = Robolectric.buildActivity(AddBike.class).setup();
        pickPicture(screen, 0xFF0000FF);
        assertTrue(file("currTemp").exists());
        assertNotNull(((ImageView) screen.get().findViewById(R.id.imageView3)).getDrawable());

        type(screen.get(), R.id.editText8, "KA01");
        type(screen.get(), R.id.editText2, "Honda");
        type(screen.get(), R.id.editText, "CB350");
        click(screen.get(), R.id.button2);
        assertFalse(file("currTemp").exists());
        assertEquals(200, BitmapFactory.decodeFile(file("KA01").getPath()).getWidth());
        Bitmap thumb = BitmapFactory.decodeFile(file("KA012").getPath());
        assertEquals(60, thumb.getWidth());
        assertEquals(60, thumb.getHeight());
    }

    @Test
    public void editFromTheDashboardUpdatesTheBike() {
        addBike("KA01", "Honda", "CB350");
        bike_page page = Robolectric.setupActivity(bike_page.class);
        shadowOf(page).clickMenuItem(R.id.edit_bike);
        Intent edit = next(page);
        assertEquals(AddBike.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("edit", false));
        assertEquals("KA01", edit.getStringExtra("register"));

        AddBike add = Robolectric.buildActivity(AddBike.class, edit).setup().get();
        assertEquals("CB350", text(add, R.id.editText));
        assertEquals("Honda", text(add, R.id.editText2));
        assertEquals("KA01", text(add, R.id.editText8));
        assertEquals("Save", text(add, R.id.button2));
        assertEquals(InputType.TYPE_NULL, ((TextView) add.findViewById(R.id.editText8)).getInputType());
        type(add, R.id.editText, "H'ness");
        type(add, R.id.editText9, "Asha");
        click(add, R.id.button2);
        Cursor row = rows("bikelistdb", "SELECT model, owner FROM Bikelist WHERE reg = 'KA01'");
        assertEquals("H'ness", row.getString(0));
        assertEquals("Asha", row.getString(1));
        assertTrue(add.isFinishing());
    }

    @Test
    public void editWithANewPictureReplacesTheOldOne() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        Robolectric.setupContentProvider(Media.class, "com.android.providers.media.documents");
        Robolectric.setupActivity(MainActivity.class);
        addBike("KA01", "Honda", "CB350");
        Intent edit = new Intent(app(), AddBike.class).putExtra("edit", true).putExtra("register", "KA01");
        ActivityController<AddBike> screen = Robolectric.buildActivity(AddBike.class, edit).setup();
        pickPicture(screen, 0xFF00FF00);
        click(screen.get(), R.id.button2);
        Bitmap thumb = BitmapFactory.decodeFile(file("KA012").getPath());
        assertEquals(60, thumb.getWidth());
        assertEquals(200, BitmapFactory.decodeFile(file("KA01").getPath()).getWidth());
    }

    @Test
    public void bikeListShowsEveryBikeAndSwitchesTheCurrentOne() {
        addBike("KA01", "Honda", "CB350");
        addBike("MH02", "Royal Enfield", "Classic");
        bike_list_dialog list = Robolectric.setupActivity(bike_list_dialog.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        android.view.View first = rows.getChildAt(0);
        assertEquals("CB350", ((TextView) first.findViewById(R.id.bikeModel)).getText().toString());
        assertEquals("Honda", ((TextView) first.findViewById(R.id.bikeMake)).getText().toString());
        assertEquals("KA01", ((TextView) first.findViewById(R.id.bikeReg)).getText().toString());

        first.performClick();
        assertEquals("KA01", app().getSharedPreferences("names", 0).getString("curr_bike", ""));
        assertEquals(bike_page.class.getName(), next(list).getComponent().getClassName());

        click(list, R.id.relativeLayout4);
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AddBike.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(1, add.requestCode);
    }

    @Test
    public void detailsShowTheCurrentBike() {
        Calendar twoYearsAgo = Calendar.getInstance();
        twoYearsAgo.add(Calendar.DAY_OF_MONTH, -800);
        AddBike add = fullForm(twoYearsAgo);
        click(add, R.id.button2);

        bike_page page = Robolectric.setupActivity(bike_page.class);
        assertEquals("CB350 Honda", text(page, R.id.textView));
        assertEquals("KA01", text(page, R.id.textView29));
        assertEquals("Ravi", text(page, R.id.textView31));
        assertEquals(android.text.format.DateFormat.format("dd-MMM-yyyy", twoYearsAgo).toString(), text(page, R.id.textView32));
        assertEquals("2 y 2 m 10 d", text(page, R.id.textView34));
        assertEquals("Engine: 350 CC", text(page, R.id.editText3));
        assertEquals("size: 90", text(page, R.id.editText19));
        assertEquals("28 psi", text(page, R.id.editText20));
        assertTrue(shown(page, R.id.relativeInfo22));
    }

    @Test
    public void detailsHideWhatWasLeftEmptyAndEnlargeThePicture() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        addBike("KA01", "Honda", "CB350");
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file("KA01"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bike_page page = Robolectric.setupActivity(bike_page.class);
        assertFalse(shown(page, R.id.relativeInfo22));
        assertFalse(shown(page, R.id.textView31));
        assertFalse(shown(page, R.id.textView34));
        click(page, R.id.imageView8);
        Dialog pop = ShadowDialog.getLatestDialog();
        assertTrue(pop.isShowing());
        assertNotNull(((ImageView) pop.findViewById(R.id.imageView11)).getDrawable());
    }
}
