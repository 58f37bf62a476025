/*
 * Stateless static helpers used across the app: hashing and a character-substitution encoder,
 * number, string and date formatting, device and network checks, image and stream conversion, and
 * unwrapping of server JSON replies. Reply handling runs in two steps: getNibssApiPayload or
 * getAltefenApiPayload reads the stream through convertStreamToString, checks the status field and
 * returns the Payload text, which getApiJsonObject then maps to a typed object with Gson. The hour
 * helpers chain as getDeltaHour to getDateStringDelta to restar2Fechas to round, all on the
 * yyyy-MM-dd HH:mm:ss pattern. No fields are kept, so calls need no order.
 */
package com.altefen.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class Utils {

    /**
     * Folds each char into an int as hash*31 + char, since (hash<<5)-hash equals hash*31; overflow
     * wraps, so this gives the same value as String.hashCode and the value can be negative.
     * Example "ab": 0*31+97 = 97, then 97*31+98 = 3105, returned as "3105"; an empty string gives
     * "0".
     */
    public static String getHash(String stringO)
    {
        int hash = 0;
        for (int i = 0; i < stringO.length(); i++) {
            char character = stringO.charAt(i);
            hash = ((hash<<5)-hash)+character;
        }
        return String.valueOf(hash);
    }


    public static String getTimeStamp(){
        // Whole seconds since the Unix epoch; the division drops the milliseconds, so 1,700,500 ms
        // becomes 1700.
        long unixTime = System.currentTimeMillis() / 1000L;

        return Long.valueOf(unixTime).toString();
    }

    /**
     * Opens a stream for a new file in shared storage; the caller owns the stream and must close
     * it.
     */
    public static OutputStream getFileOutputStream(Context context, String fileName, String mimeType, String directory, Uri baseUri) throws FileNotFoundException {
        OutputStream outputStream;

        // On Android 10 and later the file is created through MediaStore: a row with the name,
        // MIME type and relative path is inserted under baseUri, and the stream writes to that
        // row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            Uri uri = resolver.insert(baseUri, contentValues);

            outputStream = resolver.openOutputStream(uri);
        } else {
            // Older releases write straight into the public external directory named by directory;
            // baseUri and mimeType are not used on this path, and FileOutputStream throws
            // FileNotFoundException if the file cannot be created there.
            File mediaStoreDir = Environment.getExternalStoragePublicDirectory(directory);
            File mediaFile = new File(mediaStoreDir, fileName);
            outputStream = new FileOutputStream(mediaFile);
        }

        return outputStream;
    }



    /**
     * Returns the SHA-512 digest of the string's bytes, encoded with the platform default charset,
     * as 128 lowercase hex digits, or null if anything throws.
     */
    public static String sha512(String base) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            digest.update(base.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair:
                // byte 0x0a becomes 0x10a, then "10a", then "0a".
                hexString.append(Integer.toString((messageDigest[i] & 0xff) + 0x100, 16).substring(1));
            }
            // This first hex string is only printed to standard output; the returned value comes
            // from the second loop, which produces the same text.
            System.out.println("Hex format : " + hexString.toString());

            //alternative method
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < messageDigest.length; ++i) {
                String hex = Integer.toHexString(messageDigest[i] & 0xFF);
                // toHexString drops leading zeros, so a single-digit byte gets a '0' prefix to
                // keep two digits per byte.
                if (hex.length() == 1) sb.append('0');
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * The pattern #,##0.00 groups thousands and always shows two decimals, and DecimalFormat
     * rounds half-even by default. Example: 1234567.5 with "N" gives "N1,234,567.50"; a null or
     * blank symbol leaves the number bare.
     */
    public static String formatCurrency(Double number, String currencySymbol)
    {
        DecimalFormat formatter = new DecimalFormat("#,##0.00");
        formatter.setGroupingSize(3);
        formatter.setMaximumFractionDigits(2);
        String result = formatter.format(number);

        if (!isNullOrEmpty(currencySymbol)) {
            result = currencySymbol + result;
        }
        return result;
    }

    /**
     * Returns the 64-byte SHA-512 digest of the default-charset bytes as Base64 without line
     * breaks: 88 characters ending in "==", because 64 is one more than a multiple of 3. Returns
     * an empty string if SHA-512 is unavailable.
     */
    public static String base64Sha512(String password) {
        String hashtext = "";

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(password.getBytes());

            byte[] digest = md.digest();

            hashtext = Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e1) {
            Log.w("Err", "Could not load MessageDigest: SHA-512");
            return "";
        }
        return hashtext;
    }

    /**
     * Reads the stream line by line, so \r\n and \r become \n and every line, the last one
     * included, ends with \n; bytes are decoded with the default charset. A read error is printed
     * and the text read so far is returned; the stream is closed in every case.
     */
    public static String convertStreamToString(java.io.InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is),
                8192);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append((line + "\n"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Looks up a static int field named resName declared directly on c, such as a generated
     * resource class, and returns its value; for a static field the argument to getInt is ignored.
     * Any failure, including an unknown name, is logged and gives -1.
     */
    public static int getResId(String resName, Class<?> c) {
        try {
            Log.i("Info","getResId: " + resName );
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error","getResId: " + resName, e);
            return -1;
        }
    }

    /**
     * True only when neither mode is on; with isAgentMode returning false and isClientMode
     * returning true as written, it returns false.
     */
    public static boolean isAgentAndClientMode() {
        boolean agent = isAgentMode();
        boolean client = isClientMode();
        return !agent && !client;
    }

    private Utils() {
    }


    /**
     * Builds a format such as %03d, formats 0 to get that many zeros, then replaces each zero with
     * s. Example ("ab", 3): "000" becomes "ababab".
     */
    public static String repeatString(String s, Integer times) {

        Integer count = 0;

        String format = "%0" + times + "d";
        return String.format(format, count).replace("0", s);

    }

    public static boolean isAgentMode() {
        return false;
    }

    public static boolean isClientMode() {
        return true;
    }

    /**
     * True only when an active network exists, it reports connected, and airplane mode is off.
     */
    public static boolean haveInternet(Context context) {

        boolean result = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo == null || (!netInfo.isConnected()) ) {
            result = false;
        } else {
            if (!isAirplaneModeOn(context))
                result = true;
            else
                result = false;
        }

        return result;
    }

    /**
     * Masks out the screen-size bits and treats both LARGE and XLARGE as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Treats a device whose phone type is PHONE_TYPE_NONE as a tablet, so a tablet with cellular
     * support returns false.
     */
    public static boolean isTablet2(Context context) {

        int phoneType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();

        if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {

            return true;

        } else {

            return false;
        }
    }

    public static boolean wifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A missing Wi-Fi entry or a disconnected one counts as not connected.
        if (mWifi != null && mWifi.isConnected()) {
            Log.i("", "Wifi Connected");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Subtracts the second date from the first and divides by 86,400,000 ms per day; integer
     * division truncates toward zero, so 36 hours gives 1 and -36 hours gives -1. The result is
     * positive when the first date is later.
     */
    public static int diferenciaEnDias2(Date fechaInicial, Date fechaFinal) {

        long diferencia = (fechaInicial.getTime() - fechaFinal.getTime()) / 86400000;

        return (int) diferencia;
    }


    /**
     * Zero-pads values below 10 to two digits: 7 gives "07", and 12 gives "12".
     */
    public static String getLeftCero(int i) {

        if (i < 10) {

            return "0" + i;

        } else {

            return i + "";
        }
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Reads the airplane mode setting with 0 as the default, so a missing value counts as off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

    }

    /**
     * Encodes the key built by ConcatKey in three stages. First, letters are swapped by position
     * through a fixed substitution alphabet, with upper and lower case handled separately, while
     * other chars pass through. Next, each char is shifted up by 13, cut to its low 8 bits and
     * decoded as one Cp1252 char. Finally, the result is UTF-8 encoded and turned into Base64 with
     * DEFAULT flags, which add line breaks and a trailing newline.
     */
    public static String encrypt2(String iddevic, String cdevic) {

        String Rep = "";
        iddevic.equals("");

        // Key built from two sections of the device id plus the device code
        String nkeyx = ConcatKey(iddevic, cdevic);

        String base7 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String base1 = "GHABIPCDEFQRSTJKLMNOUXYZVW";

        String base8 = "abcdefghijklmnopqrstuvwxyz";
        String base2 = "vwxyzefghijklrstuabcdmnopq";

        String msgEnc = "";
        String car = "";
        for (int i = 0; i < nkeyx.length(); i++) {

            car = String.valueOf(nkeyx.toCharArray(), i, 1); //letra por letra del mensage
            char carac = car.charAt(0);
            // Matches by position: the char found at index ix-1 in base7 is replaced by the char
            // at the same index in base1, and lowercase letters use base8 and base2 the same way.
            if (carac >= 'A' && carac <= 'Z') {
                for (int ix = 1; ix < 26; ix++) {//1-25
                    if (((String.valueOf(base7.toCharArray(), (ix - 1), 1))).equalsIgnoreCase(car)) {
                        msgEnc += String.valueOf(base1.toCharArray(), (ix - 1), 1);
                        break;
                    }
                }
            } else if (carac >= 'a' && carac <= 'z') {
                for (int ix = 1; ix < 26; ix++) {
                    if (((String.valueOf(base8.toCharArray(), (ix - 1), 1))).equalsIgnoreCase(car)) {
                        msgEnc += String.valueOf(base2.toCharArray(), (ix - 1), 1);
                        break;
                    }
                }
            } else {
                msgEnc += car;
            }
        }//Fin del Ciclo de encriptado...

        String msgEnc2 = "";

        for (int xx = 1; xx <= msgEnc.length(); xx++) {//FOR DE ENCRIPTADO...

            String letraxx = String.valueOf(msgEnc.toCharArray(), (xx - 1), 1);
            // Example: the digit '5' (53) passes the first loop unchanged, becomes 66 here and
            // decodes as 'B'. A char with code 115 becomes 128 after the shift, which wraps to a
            // negative byte and maps to a Cp1252 character that takes several bytes in UTF-8.
            byte byte_Ascci = (byte) (letraxx.charAt(0) + 13);
            byte[] bytes = new byte[1];
            bytes[0] = byte_Ascci;
            String s_Ascci = null;

            try {
                s_Ascci = new String(bytes, Charset.forName("Cp1252"));
                System.out.println("REP = " + s_Ascci);
            } catch (Exception e) {
                e.printStackTrace();
            }

            msgEnc2 += s_Ascci;
        }

        Rep = Base64.encodeToString(msgEnc2.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

        return Rep;
    }

    /**
     * Takes 4 chars starting at index 6 and 4 chars starting at index 19 of Fdato, then appends
     * cdevic, so Fdato needs at least 23 chars; a shorter one throws inside the try and is only
     * logged.
     */
    private static String ConcatKey(String Fdato, String cdevic) {

        String seccionini = null,seccionfin = null;
        try {
            seccionini = String.valueOf(Fdato.toCharArray(), 6, 4);
            seccionfin = String.valueOf(Fdato.toCharArray(), 19, 4);
            java.util.Calendar c = java.util.Calendar.getInstance();
            Date nowDate = c.getTime();

        } catch (Exception e) {
            Log.e(" Error ", e.getMessage());
        }

        return seccionini + seccionfin + cdevic;
    }

    /**
     * Current device time in the default time zone as yyyy-MM-dd HH:mm:ss, the same pattern
     * getDateStringDelta parses.
     */
    public static String getDateDevice(){
        String cadena_de_fecha ="";
        Date fecha = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cadena_de_fecha = sdf.format(fecha);

        return cadena_de_fecha;
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default time zone and returns null when the text does not
     * parse.
     */
    public static Date getDateStringDelta(String fecha_string2){
        Date f2 = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            f2 = sdf.parse(fecha_string2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return f2;
    }

    /**
     * Difference of the first date minus the second, in hours, rounded half-up to a whole number;
     * the logged figure uses integer division and is truncated instead. Example: 90 minutes gives
     * 1.5, which is returned as 2.0 while the log shows 1.
     */
    private static  double restar2Fechas(Date fechaInicial, Date fechaFinal) {
        long diferenciaEn_ms = fechaInicial.getTime() - fechaFinal.getTime();

        Log.i(" Total Hours : ", ( diferenciaEn_ms / (1000 * 60 * 60) + ""));

        return round( (double)diferenciaEn_ms / (1000 * 60 * 60),0);
    }

    /**
     * Rounds through BigDecimal with HALF_UP, which moves ties away from zero: 2.5 gives 3.0 and
     * -2.5 gives -3.0. A negative places throws IllegalArgumentException.
     */
    private static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Whole hours from now until the given time, positive when that time lies ahead; a time less
     * than half an hour away also gives 0.
     */
    public static float getDeltaHour(String date_string){

        Date f1= new Date();
        Date f2 = getDateStringDelta(date_string);
        // A date that does not parse gives no difference.
        if (f2 == null)
            return 0;
        double comvert = restar2Fechas(f2,f1);
        return (float)comvert;
    }

    /**
     * Adds delta hours to now and formats the result as yyyy-MM-dd HH:mm:ss; the int cast
     * truncates toward zero, so 2.9 adds 2 hours and -1.5 subtracts 1.
     */
    public  static String getDetaDate(float delta){
        Date dateOld = new Date();
        Calendar calendario = Calendar.getInstance();
        calendario.setTimeInMillis(dateOld.getTime());
        // HOURS
        calendario.add(Calendar.HOUR_OF_DAY, (int) delta);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendario.getTime());
    }

    /**
     * Example ("42", 5) gives "00042"; input already at or over the length comes back unchanged
     * and is never cut.
     */
    public static String padLeftZeros(String inputString, int length) {
        if (inputString.length() >= length) {
            return inputString;
        }
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length - inputString.length()) {
            sb.append('0');
        }
        sb.append(inputString);

        return sb.toString();
    }

    /**
     * Returns the versionName of this app's package, or an empty string if the package lookup
     * fails.
     */
    public static String getAppVersion(Context context){

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Expects a JSON object whose Status reads "200"; any other status throws an Exception
     * carrying the Message field, and a missing Status or Message raises JSONException. Returns
     * the Payload text, or an empty string when there is none.
     */
    public static String getNibssApiPayload(InputStream inputStream) throws Exception {
        String data = null;

        String str = Utils.convertStreamToString(inputStream);
        Log.i("Result ", str);
        JSONObject _servResponse = new JSONObject(str);

        String responseCode = _servResponse.getString("Status");
        if (!responseCode.equals("200")) {
            String errorDetails = _servResponse.getString("Message");
            throw new Exception(errorDetails);
        }

        if (_servResponse.has("Payload")) {
            data = _servResponse.getString("Payload");

        }

        if (data == null) {
            data = "";
        }
        return data;
    }

    /**
     * Same flow for the other reply shape: ResponseCode must be "0", otherwise ErrorDetails
     * becomes the exception message.
     */
    public static String getAltefenApiPayload(InputStream inputStream) throws Exception {
        String data = null;

        String str = Utils.convertStreamToString(inputStream);
        Log.i("Result ", str);
        JSONObject _servResponse = new JSONObject(str);

        String responseCode = _servResponse.getString("ResponseCode");
        if (!responseCode.equals("0")) {
            String errorDetails = _servResponse.getString("ErrorDetails");
            throw new Exception(errorDetails);
        }

        // isNull is true both for a missing key and for JSON null, so in both cases this method
        // returns null, unlike getNibssApiPayload, which gives an empty string.
        boolean hasPayload = _servResponse.isNull("Payload");
        if (!hasPayload) {
            data = _servResponse.getString("Payload");
        }
        return data;
    }

    /**
     * Maps JSON text to the given type; for generic targets, pass a TypeToken type. T is not
     * checked against type, so a mismatch shows up as a ClassCastException at the caller.
     */
    public static <T> T getApiJsonObject(String jsonData, Type type) {
        Gson gson = new Gson();

        return gson.fromJson(jsonData, type);
    }

    public static boolean isNullOrEmpty(String string) {
        // Text made only of whitespace counts as empty.
        return string == null || string.trim().isEmpty();
    }
    /**
     * Returns 0 for null, non-numeric or out-of-range text, so a real "0" cannot be told apart
     * from a failure.
     */
    public static Integer getNumber(String str) {
        Integer number;
        try {
            number = Integer.valueOf(str);
            return number;
        } catch (Exception e) {
            // Not a number
            return 0;
        }
    }

    /**
     * Replaces every char except the last leftPad chars with 'x'; a negative leftPad counts by its
     * absolute value, and text shorter than leftPad is masked whole. Example ("1234567890", 3)
     * gives "xxxxxxx890", and ("12", 3) gives "xx".
     */
    public static String maskStartString(String text, int leftPad){

        if (leftPad < 0){
            leftPad = Math.abs(leftPad);
        }
        int mask = text.length() < leftPad?text.length(): text.length() - leftPad;
        char[] chars = text.toCharArray();

        for(int i = 0; i<mask;i++)
            chars[i] = 'x';

        return String.valueOf(chars);
    }

    public static String maskAccountNoInTransComment(String narration){

        String editedNarr = narration;

        // The whole narration must match; the greedy first group makes the last '#' the one used,
        // and the digits after it form group 3. Example: "Paid to #0123456789 ok" becomes "Paid to
        // #xxxxxxx789 ok". A narration with a line break does not match, and a last '#' with no
        // digits after it leaves the text unchanged.
        String mainPattern = "(.*)(\\#)(\\d*)(.*)";
        Pattern pattern = Pattern.compile(mainPattern);
        Matcher matcher = pattern.matcher(narration);

        if (matcher.matches())
        {
            String acctNo = matcher.group(3);

            if (!Utils.isNullOrEmpty(acctNo)){

                editedNarr = matcher.replaceAll("$1$2" + maskStartString(acctNo, 3) + "$4");
            }

        }

        return editedNarr;
    }

    /**
     * Parses strDate as yyyy-MM-dd'T'HH:mm:ss and reformats it with outputPattern; parsing stops
     * after the seconds, so trailing fractions or zones are ignored. Returns null if parsing
     * fails.
     */
    public static String FormatDateTime(String strDate, String outputPattern ){


        SimpleDateFormat inputpattern = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat mSDF = new SimpleDateFormat(outputPattern);
        Date date = null;

        String str = null;
        try {
            Log.i("FormatDateTime: " , strDate) ;
            date = inputpattern.parse(strDate);
            str = mSDF.format(date);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return str;
    }

    /**
     * The pattern passed as outputPattern is the one used to read strDate; returns null on
     * failure.
     */
    public static Date parseDateTime(String strDate, String outputPattern ){


        SimpleDateFormat inputpattern = new SimpleDateFormat(outputPattern);

        Date date = null;


        try {
            Log.i("parseDateTime: " , strDate) ;
            date = inputpattern.parse(strDate);

        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return date;
    }

    public static Bitmap createBitmapFromBytes(byte[] imgBytes){
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
    }

    public static Bitmap createBitmapFromString(String imgStr){

        // DEFAULT decoding accepts the line breaks that the DEFAULT encoding in convertBitmap
        // inserts, so the two convert back and forth.
        byte[] decodedString = Base64.decode(imgStr, Base64.DEFAULT);

        return createBitmapFromBytes(decodedString);
    }

    /**
     * Spaces alone do not count as a value, and a null field gives false through getText.
     */
    public static boolean hasValue(EditText editText) {
        String controlValue = getText(editText).trim();
        return controlValue.length() > 0;
    }

    /**
     * Never returns null: a missing field or missing text yields an empty string.
     */
    public static String getText(EditText editText) {
        String value = "";
        if (editText == null)
            return value;

        if (editText.getText() == null)
            return value;

        if (editText.getText().toString() == null)
            return value;

        value = editText.getText().toString();

        return value;
    }
    public static String convertBitmap(Bitmap bitmap){
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the Base64 output is
        // line-wrapped.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    public static String[] getEnumNames(Class<? extends Enum<?>> e) {
        // Arrays.toString gives text like [CASH_DEPOSIT, TRANSFER]; underscores become spaces, the
        // regex drops the first and last chars (the brackets), and the rest is split on ", ". That
        // example yields CASH DEPOSIT and TRANSFER, while an empty enum yields one empty string.
        // The names come from each constant's toString.
        return Arrays.toString(e.getEnumConstants()).replaceAll("_", " ").replaceAll("^.|.$", "").split(", ");
    }

    public static String[] splits(String strings, String separator) {
        // separator is a regular expression, so a dot or pipe must be escaped; trailing empty
        // parts are dropped.
        return strings.split(separator);
    }


    /**
     * From API 17, any camera, front or back, counts; older releases count the cameras instead.
     */
    public static boolean hasCamera(Context context){
        //check if the device has camera
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        }else{
            int count=  Camera.getNumberOfCameras() ;
            return count>0;

        }

    }
    public static String getFileExtension(File file, boolean includePreDot) {
        // The extension is taken from the file's URI text, without a dot unless includePreDot adds
        // one.
        String ext =  MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        if (includePreDot) {
            ext = ("."+ext);
        }
        return ext;
    }

    public static byte[] merge(byte[] preceding, byte[] following) {
        // The result holds preceding followed by following, e.g. [1,2] and [3] give [1,2,3]; the
        // two copies fill separate ranges, so their order does not matter.
        byte[] merged = new byte[preceding.length + following.length];
        System.arraycopy(following, 0, merged, preceding.length, following.length);
        System.arraycopy(preceding, 0, merged, 0, preceding.length);
        return merged;
    }

    public static boolean hasDigit(String s) {
        boolean result = false;
        for (char c : s.toCharArray()) {
            // Character.isDigit also accepts non-ASCII digits, not just 0 to 9.
            if (Character.isDigit(c)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True when s contains any char outside ASCII letters, digits and the chars in symbol. symbol
     * is placed inside a regex character class, so chars such as ] ^ - \ are read with their class
     * meaning. Example: ("ab_1", "_") gives false, and ("ab_1", null) gives true; an empty s gives
     * false.
     */
    public static boolean hasSymbol(String s, String symbol) {
        String pattern = "[a-zA-Z0-9";
        if (!Utils.isNullOrEmpty(symbol))
            pattern += symbol;

        pattern += "]*";
        boolean matched = Pattern.compile(pattern).matcher(s).matches();
        return !matched;
    }

    /**
     * Trims, then capitalizes only the first char and leaves the rest as is: "  hello world" gives
     * "Hello world". Null or blank input is returned untouched.
     */
    public static String toCamelCase(String value) {
        if (Utils.isNullOrEmpty(value)) {
            return value;
        }

        value = value.trim();
        StringBuilder strBuilder = new StringBuilder(value);
        strBuilder.setCharAt(0, Character.toUpperCase(strBuilder.charAt(0)));
        return strBuilder.toString();
    }

    /**
     * Title-cases the first non-space char of each word, lower-cases the rest and keeps all
     * whitespace: "hELLO wORLD" gives "Hello World".
     */
    public static String toTitleCase(String input) {
        if (Utils.isNullOrEmpty(input)) {
            return input;
        }
        StringBuilder titleCase = new StringBuilder(input);
        boolean nextTitleCase = true;

        for (int i = 0, length = titleCase.length(); i < length; i++) {
            char c = titleCase.charAt(i);

            if (nextTitleCase) {
                if (!Character.isWhitespace(c)) {
                    titleCase.setCharAt(i, Character.toTitleCase(c));
                    nextTitleCase = false;
                }
            } else {
                if (Character.isWhitespace(c)) {
                    nextTitleCase = true;
                } else {
                    titleCase.setCharAt(i, Character.toLowerCase(c));
                }
            }
        }

        return titleCase.toString();
    }


    /**
     * Strips every leading copy of the char: ("000120", '0') gives "120", and input made only of
     * that char gives an empty string.
     */
    public static String removeLeftPadding(String input, char stringToRemove)
    {
        int characters = 0;

        while(characters < input.length() && (input.charAt(characters) == stringToRemove))
            characters++;

        StringBuffer inputAsStringBuffer = new StringBuffer(input);
        inputAsStringBuffer.replace(0, characters, "");

        return inputAsStringBuffer.toString();
    }

    public static  byte[] getBytesFromBitmap(Bitmap bitmap) {

        // Sizes the buffer at 4 bytes per pixel, so a 100x50 bitmap gives 20,000 bytes of raw
        // pixels rather than an encoded image file.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }
}
