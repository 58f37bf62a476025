/*
 * Shows a transaction receipt built from the TransactionReceiptBean in the launching intent and
 * lets the user share or save a PNG snapshot of it. onCreate binds the views with ButterKnife and
 * attaches the logo. onStart fills the text views and, for NIP receipts, writes a PDF into the
 * cache directory through ReceiptService. Share and save both render rl_image with
 * getBitmapFromView. Share writes a timestamped cache file exposed through the FileProvider, and
 * close deletes that file before finishing.
 */
package com.altefen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.itextpdf.text.DocumentException;
import com.altefen.R;
import com.altefen.bean.TransactionReceiptBean;
import com.altefen.services.ReceiptService;
import com.altefen.tools.Common;
import com.altefen.tools.ImageFileUtils;
import com.altefen.tools.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReceiptViewerActivity extends AppCompatActivity{
    /**
     * Injected by ButterKnife.bind in onCreate; bindControls in onStart depends on them being set.
     */
    @BindView(R.id.img_imageView) ImageView imageViewPdf;
    @BindView(R.id.btn_save) FloatingActionButton btn_save;
    @BindView(R.id.btn_share) FloatingActionButton btn_share;
    @BindView(R.id.btn_close) FloatingActionButton btn_close;
    @BindView(R.id.tv_name) TextView tv_name;
    @BindView(R.id.tv_transaction_date) TextView tv_transaction_date;
    @BindView(R.id.tv_transaction_type) TextView tv_transaction_type;
    @BindView(R.id.tv_amount) TextView tv_amount;
    @BindView(R.id.tv_source_account) TextView tv_source_account;
    @BindView(R.id.tv_source_account_name) TextView tv_source_account_name;
    @BindView(R.id.tv_benficiary_account_number) TextView tv_benficiary_account_number;
    @BindView(R.id.tv_benficiary_account_name) TextView tv_benficiary_account_name;
    @BindView(R.id.tv_benficiary_bank) TextView tv_benficiary_bank;
    @BindView(R.id.tv_narration) TextView tv_narration;
    @BindView(R.id.tv_enquiry) TextView tv_enquiry;

    /**
     * The PNG written by the most recent share; onBtnClose deletes it.
     */
    private File file;
    private Bitmap bitmap;
    private RelativeLayout rl_image;
    /**
     * Set by generateReceipt only for NIP receipts; otherwise it stays empty.
     */
    private String receiptPdfPath = "";
    /**
     * Prefix for output names; a timestamp and ".png" are appended to it.
     */
    private String fileName = "transactionreceipt_";
    TransactionReceiptBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_receipt_viewer);
        // Must run before any @BindView field is read.
        ButterKnife.bind(this);

        rl_image = findViewById(R.id.rl_image);

        // The intent must carry a transactionObject extra, or this line throws.
        bean = (TransactionReceiptBean) getIntent().getExtras().getSerializable("transactionObject");
        bean.setLogo(getResources().getDrawable(R.drawable.ic_client_logo));
    }

    /**
     * Binding, and the NIP receipt's PDF after it, run each time the activity becomes visible.
     * Exceptions are only logged, so a failing field leaves the views after it unset.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            bindControls();
            generateReceipt();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void bindControls(){
        // For example, a NIP receipt yields "NIP Transfer"; the date uses a 12-hour clock with an
        // AM/PM marker.
        String transactionType = bean.getTransactionReceiptType().name() + " Transfer";
        String transactionDate = new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(bean.getTransactionDate());

        // Shows only the first space-separated word of the source account name.
        tv_name.setText(Utils.splits(bean.getSourceAccountName(), " ")[0]);
        tv_transaction_date.setText(transactionDate);
        tv_transaction_type.setText(transactionType);
        tv_amount.setText(Utils.formatCurrency(Double.valueOf(bean.getAmount()), Common.CURRENCY_NGR_LONG));
        tv_source_account.setText(Utils.maskStartString(bean.getSourceAccountNumber(), 7));
        tv_source_account_name.setText(bean.getSourceAccountName());
        tv_benficiary_account_number.setText(bean.getBeneficiaryAccountNumber());
        tv_benficiary_account_name.setText(bean.getBeneficiaryAccountName());
        tv_benficiary_bank.setText(bean.getBeneficiaryBank());
        tv_narration.setText(bean.getNarration());

        // With an email on file the text reads "...please send an email to X or call Y"; without
        // one it reads "...please call Y".
        String customerCare = "For further enquiries, please ";
        if (!Utils.isNullOrEmpty(bean.getCustomerCareEmail()))
            customerCare = customerCare + "send an email to " + bean.getCustomerCareEmail() + " or ";

        customerCare = customerCare + "call " + bean.getCustomerCarePhone();
        tv_enquiry.setText(customerCare);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @OnClick(R.id.btn_share)
    public void onBtnshare() {
        try {

            bitmap = getBitmapFromView(rl_image);
            Date now = Calendar.getInstance().getTime();
            // Hour, minute and second in the name give each share a separate file.
            String dateStr = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss_a").format(now);
            file = new File(getCacheDir(), fileName + dateStr + ".png");
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            file.setReadable(true, false);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The FileProvider authority comes from the app_file_provider string resource.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ReceiptViewerActivity.this,
                    getString(R.string.app_file_provider), file));
            intent.setType("image/png");
            startActivity(intent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btn_save)
    public void onBtnSave(){
        try{
            bitmap = getBitmapFromView(rl_image);
            Date now = Calendar.getInstance().getTime();
            String dateStr = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss_a").format(now);
            ImageFileUtils.saveImageToStorage(this, bitmap, fileName + dateStr + ".png", null, null, null);
            Toast.makeText(this, "File saved successfully", Toast.LENGTH_LONG).show();
        }catch (Exception e){
            Toast.makeText(this, "Error occurred while saving file.\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Draws the view at its current laid-out size into an ARGB_8888 bitmap, painting its
     * background (or white) first so transparent areas come out white in the PNG. A view with zero
     * width or height makes createBitmap throw, and both callers catch that.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }   else{
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Compresses the bitmap into a memory buffer, inserts it into MediaStore titled with fileName,
     * and parses the returned path into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, fileName, null);
        return Uri.parse(path);
    }

    @OnClick(R.id.btn_close)
    public void onBtnClose(){
        try{
            if(file != null && file.exists()) {
                file.delete();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Only the NIP type produces a PDF; every other type leaves receiptPdfPath unchanged.
     */
    private void generateReceipt() throws IOException, DocumentException {
        switch (bean.getTransactionReceiptType()){
            case NIP:
                ReceiptService receipt = new ReceiptService();
                receiptPdfPath = receipt.generateNIPTransactionReceipt(bean, getCacheDir());
                break;
        }
    }

}
