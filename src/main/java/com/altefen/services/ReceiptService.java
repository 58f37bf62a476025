/*
 * Builds PDF receipts with iText. One receipt is for a purchase and is written through the stream
 * from Utils.getFileOutputStream into the Downloads collection. The other is for a bank transfer
 * and is written to a timestamped file under a given folder. Each method creates a Document, makes
 * a Times Roman font set, binds a PdfWriter, opens the document, adds a logo table, greeting
 * paragraphs and label/value pairs, then closes it. The transfer receipt also registers the inner
 * Background page event, which paints the logo faded behind each page. Each call owns its own
 * document, fonts and streams; no state is shared between calls.
 */
package com.altefen.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.altefen.bean.TransactionReceiptBean;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;
import com.altefen.tools.converter.EnglishNumberToWord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReceiptService {

    public String generatePurchaseReceipt(Context context, Drawable logoDrawable,
                                          String customerName, double amountDue,
                                          double amountPaid, String referenceNumber,
                                          String productPaid, String balance, int plotNum)
            throws IOException, DocumentException {


        // Margins are in points: left 36, right 36, top 36 and bottom 72, so the page keeps a
        // deeper bottom margin.
        Document document = new Document(PageSize.A4, 36, 36, 36, 72);
        // Uses the built-in Times Roman with WinAnsi encoding; the false flag means the font is
        // not embedded in the PDF.
        BaseFont bf = BaseFont.createFont(BaseFont.TIMES_ROMAN, BaseFont.WINANSI, false);

        Font bodyFont = new Font(bf, 12, Font.NORMAL, BaseColor.BLACK);
        Font titleFont = new Font(bf, 14, Font.BOLD, BaseColor.GREEN);

        Font footerFont = new Font(bf, 12, Font.BOLD, BaseColor.BLACK);
        Font nameFont = new Font(bf, 14, Font.BOLD, BaseColor.BLACK);

        Date currentTime = Calendar.getInstance().getTime();
        // The file name is stamped to the minute, and 'HH' is 24-hour while 'a' still adds the
        // marker, so 14:05 gives a name ending "_14_05_PM".
        SimpleDateFormat formattedDate = new SimpleDateFormat("dd_MM_yyyy_HH_mm_a");
        String dateTime = formattedDate.format(currentTime);

        // The stream target is given as a display name, the PDF MIME type, the Downloads directory
        // and the external files content URI, and all of them go to Utils.getFileOutputStream.
        OutputStream output = Utils.getFileOutputStream(context,"sample_estate_" + dateTime +
                ".pdf", "application/pdf", Environment.DIRECTORY_DOWNLOADS,
                MediaStore.Files.getContentUri("external"));

        // Metadata is set ahead of open(), so it goes into the document info when writing starts.
        document.addCreationDate();
        document.addCreator("SAMPLE ESTATE");


        // The writer must be bound to the document before open(); otherwise iText has nowhere to
        // send the pages.
        PdfWriter.getInstance(document, output);

        document.open();

        // Throws ClassCastException if the drawable is not bitmap-backed. The bitmap is re-encoded
        // as PNG bytes because Image.getInstance needs encoded image data, and the quality of 100
        // is ignored for lossless PNG.
        Bitmap bitmap = ((BitmapDrawable)logoDrawable).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image logo = Image.getInstance(stream.toByteArray());


        // A one-column table with a borderless cell holds the logo. PdfPCell(logo, true) scales
        // the image to fit the cell, and the fixed height of 95 points limits how tall it can get.
        PdfPTable table = new PdfPTable(1);
        table.setSpacingAfter(15f);
        PdfPCell cell = new PdfPCell(logo, true);
        cell.setFixedHeight(95f);
        cell.setVerticalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);
        document.add(table);





        document.add(new Paragraph("DEAR:  " +
                Utils.toTitleCase(customerName), nameFont));

        document.add(new Paragraph("Thanks for buying into Sample Estate. " +
                "Details of your transaction are as stated below:", bodyFont));




        // Two columns: the label on the left and the value on the right.
        PdfPTable detailsTable = new PdfPTable(2);
        detailsTable.setSpacingBefore(25);
        detailsTable.setHorizontalAlignment(PdfPCell.ALIGN_JUSTIFIED);

        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

        // LinkedHashMap keeps the rows in insertion order; the eight distinct keys give eight
        // table rows.
        Map<String, String> details = new LinkedHashMap<>();
        details.put("AMOUNT DUE: ", Utils.formatCurrency(amountDue, Common.CURRENCY_NGR));
        details.put("AMOUNT PAID: ", Utils.formatCurrency(amountPaid, Common.CURRENCY_NGR));
        // The long cast truncates, so 1500.75 becomes 1500 and the words read for 1500 only, while
        // AMOUNT PAID above still shows the fraction through formatCurrency.
        details.put("AMOUNT IN WORDS: ", Utils.toCamelCase(EnglishNumberToWord.convert((long) amountPaid)) + " naira only");
        details.put("REFERENCE NUMBER: ", referenceNumber);
        // Reuses currentTime from the file name, so the printed payment time is the generation
        // time, shown with the 12-hour 'hh'.
        details.put("DATE & TIME OF PAYMENT: ", dateTimeFormatter.format(currentTime));
        details.put("PRODUCT PAID FOR: ", productPaid);
        details.put("NUMBER OF PLOT: ", String.valueOf(plotNum));
        details.put("BALANCE (IF ANY): ", balance);

        int rowCount = 0;



        // Rows alternate between grey and white backgrounds
        for (Map.Entry<String, String> entry : details.entrySet()) {
            PdfPCell labelCell = new PdfPCell(new Paragraph(entry.getKey(), bodyFont));
            PdfPCell valueCell = new PdfPCell(new Paragraph(entry.getValue(), bodyFont));
            labelCell.setPaddingLeft(15);
            labelCell.setPaddingTop(8);
            labelCell.setPaddingBottom(10);
            labelCell.setVerticalAlignment(PdfPCell.ALIGN_LEFT);
            valueCell.setPaddingLeft(15);
            valueCell.setPaddingTop(8);
            valueCell.setPaddingBottom(10);
            valueCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);

            // Even rows are grey and odd rows are white: rows 0, 2, 4 and 6 of the eight are grey.
            if (rowCount % 2 == 0){
                labelCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                valueCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            }
            else {
                labelCell.setBackgroundColor(BaseColor.WHITE);
                valueCell.setBackgroundColor(BaseColor.WHITE);
            }

            rowCount++;

            // The label is added before the value so they fill one two-column row in that order;
            // swapping these calls would swap the columns.
            detailsTable.addCell(labelCell);
            detailsTable.addCell(valueCell);
        }

        document.add(detailsTable);

        document.add(new Paragraph("RECEIVED BY:", bodyFont));
        document.add(new Paragraph("SAMPLE ESTATE HOLDINGS LTD", titleFont));


        document.add(new Paragraph("CONTACT US ON: support@estate.example or call 0700-0000-000", bodyFont));

        document.add(new Paragraph("NOTE:", footerFont));






        String text = "1.    The payment is for land/property in Sample Estate.";
        document.add(new Paragraph(text, bodyFont));

        text = "2.    Pending documents to be received when payment is complete include Deed of Conveyance for land purchase " +
                " and Deed of Sale for installment payment for land and shops.";
        document.add(new Paragraph(text,bodyFont));

        text = "3.    This transaction is governed by the laws of the Federal Republic of Nigeria.";
        document.add(new Paragraph(text,bodyFont));

        // Closing writes the final page and finishes the PDF; nothing can be added after this.
        document.close();

        return null;
    }


    // Draws the logo as a faded watermark under each page's content
    public class Background extends PdfPageEventHelper {
        Image image;
        Rectangle pageSize;

        /**
         * size is the rectangle the image is stretched to in onEndPage.
         */
        public Background(Rectangle size, Image img) {
            image = img;
            pageSize = size;
        }


        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Drawing on the "under" layer puts the watermark beneath the text and tables already
            // placed on the page.
            PdfContentByte cb = writer.getDirectContentUnder();

            // scaleAbsolute stretches the image to the full page size without keeping its aspect
            // ratio, and position 0,0 is the bottom-left corner.
            image.scaleAbsolute(pageSize);
            image.setAbsolutePosition(0,0);

            // The saveState/restoreState pair keeps this opacity and white fill from leaking into
            // later drawing.
            cb.saveState();


            PdfGState state = new PdfGState();
            // The image at 0.7 opacity on a white page, then a white veil at 0.9 on top, leaves
            // 0.1 × 0.7 = 7% of the logo's colour visible.
            state.setFillOpacity(0.7f);
            cb.setGState(state);

            // A failed addImage is only printed; the veil is still drawn and the page still
            // completes.
            try {
                cb.addImage(image);
            } catch (DocumentException e) {
                e.printStackTrace();
            }

            // The veil covers the whole page rectangle of the document.
            Rectangle rectangle = document.getPageSize();
            cb.setColorFill(BaseColor.WHITE);
            cb.rectangle(
                    rectangle.getLeft(),
                    rectangle.getBottom(),
                    rectangle.getWidth(),
                    rectangle.getHeight()
            );

            PdfGState state1 = new PdfGState();

            state1.setFillOpacity(0.9f);
            cb.setGState(state1);

            cb.fill();

            cb.restoreState();
        }

    }




    public String generateNIPTransactionReceipt(TransactionReceiptBean transactionReceiptBean,
                                 File internalFile) throws IOException, DocumentException {
        FileOutputStream fos;
        File file;
        // The same A5 size goes to the document and to Background, so the watermark fills the page
        // exactly.
        final Rectangle pageSize = PageSize.A5;


        // Margins in points: left 20, right 20, top 36 and bottom 20.
        Document document = new Document(pageSize, 20, 20, 36, 20);
        BaseFont bf = BaseFont.createFont(BaseFont.TIMES_ROMAN, BaseFont.WINANSI, false);

        Font bodyFont = new Font(bf, 14, Font.NORMAL, BaseColor.BLACK);
        Font footerFont = new Font(bf, 14, Font.NORMAL, BaseColor.BLACK);
        Font bankTitleFont = new Font(bf, 18, Font.BOLDITALIC, BaseColor.BLACK);
        Font disclaimerFont = new Font(bf, 14, Font.BOLDITALIC, BaseColor.BLACK);
        Font dearFont = new Font(bf, 14, Font.BOLD, BaseColor.BLACK);

        // mkdir creates only this last level, so internalFile must already exist for the folder to
        // be made.
        File folder = new File(internalFile, "trans_Receipt");

        if (!folder.exists()){
            folder.mkdir();
            Log.i("On_Creating_PDF", "Pdf Directory created");
        }

        Date currentTime = Calendar.getInstance().getTime();
        // Adds seconds to the name: 09:05:07 in the morning gives a name ending "_09_05_07_AM".
        SimpleDateFormat formattedDate = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss_a");
        String dateTime = formattedDate.format(currentTime);

        file = new File(folder + File.separator
                + dateTime + ".pdf");

        // Creates or truncates the file, and throws FileNotFoundException, which is an
        // IOException, if the folder is not there.
        fos = new FileOutputStream(file);

        document.addCreationDate();



        Bitmap bitMap = ((BitmapDrawable) transactionReceiptBean.getLogo()).getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] array = baos.toByteArray();
        Image image = Image.getInstance(array);

        PdfWriter writer = PdfWriter.getInstance(document,fos);

        // The page event is registered before open(), so every page, including the first, gets the
        // watermark when it ends.
        PdfPageEventHelper eventHelper = new Background(pageSize, image);

        writer.setPageEvent(eventHelper);

        document.open();

        PdfPTable table = new PdfPTable(1);
        table.setSpacingAfter(10f);
        PdfPCell cell = new PdfPCell(image, true);
        cell.setFixedHeight(70f);
        cell.setVerticalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);
        document.add(table);



        Paragraph paragraph = new Paragraph(transactionReceiptBean.getSenderBankName(), bankTitleFont);
        paragraph.setAlignment(Element.ALIGN_CENTER);
        document.add(paragraph);

        document.add(new Paragraph(""));
        document.add(new Paragraph(""));

        // The greeting uses element 0 of Utils.splits on the source account name split by a space.
        document.add(new Paragraph("DEAR: " +
                Utils.splits(transactionReceiptBean.getSourceAccountName()," ")[0],
                dearFont));

        paragraph = new Paragraph("Thank you for using our bank, " +
                "below are your transactions", footerFont);
        paragraph.setSpacingAfter(20f);
        document.add(paragraph);

        LineSeparator separator = new LineSeparator(1f, 100f, BaseColor.DARK_GRAY,
                20, -5f);
        document.add(separator);

        document.add(new Paragraph("\n"));



        // The enum constant's name plus " Transfer": a constant X prints as "X Transfer".
        String type = transactionReceiptBean.getTransactionReceiptType().name() + " Transfer";

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");


        // Each key is a bold label phrase and each value is a body phrase; LinkedHashMap keeps
        // them in the order they are put.
        Map<Phrase, Phrase> transDetails = new LinkedHashMap<>();
        transDetails.put(new Phrase("Transaction Date: ", dearFont),
                new Phrase(dateFormat.format(transactionReceiptBean.getTransactionDate()), bodyFont));
        transDetails.put(new Phrase("Transaction Type: ", dearFont),
                         new Phrase(type, bodyFont));
        transDetails.put(new Phrase("Amount: ", dearFont),
                new Phrase(Utils
                                .formatCurrency(Double.valueOf(transactionReceiptBean.getAmount()), Common.CURRENCY_NGR_LONG),
                        bodyFont));
        transDetails.put(new Phrase("Source Account: ", dearFont),
                new Phrase(Utils.maskStartString(transactionReceiptBean.getSourceAccountNumber(),7), bodyFont));
        transDetails.put(new Phrase("Source Account Name: ", dearFont),
                new Phrase(transactionReceiptBean.getSourceAccountName(), bodyFont));
        transDetails.put(new Phrase("Beneficiary Account Number: ", dearFont),
                new Phrase(transactionReceiptBean.getBeneficiaryAccountNumber(), bodyFont));
        transDetails.put(new Phrase("Beneficiary Account Name: ", dearFont),
                new Phrase(transactionReceiptBean.getBeneficiaryAccountName(), bodyFont));
        transDetails.put(new Phrase("Beneficiary Bank: ", dearFont),
                new Phrase(transactionReceiptBean.getBeneficiaryBank(), bodyFont));
        transDetails.put(new Phrase("Narration: ", dearFont),
                new Phrase(transactionReceiptBean.getNarration(), bodyFont));



        // Each pair becomes one paragraph so the label and value wrap together, with 10 points of
        // space after.
        for (Map.Entry<Phrase, Phrase> transDetail : transDetails.entrySet()) {
            Paragraph dataLayout = new Paragraph();
            dataLayout.add(transDetail.getKey());
            dataLayout.add(transDetail.getValue());
            dataLayout.setSpacingAfter(10f);

            document.add(dataLayout);
        }

        separator = new LineSeparator(1f, 100f, BaseColor.DARK_GRAY,
                Element.ALIGN_LEFT, 0f);
        document.add(separator);


        PdfPTable disclaimerTable = new PdfPTable(1);
        disclaimerTable.setSpacingBefore(15);
        disclaimerTable.setHorizontalAlignment(PdfPCell.ALIGN_JUSTIFIED);
        // A width of 100 percent makes the grey disclaimer box span the full text width.
        disclaimerTable.setWidthPercentage(100f);



        String disclaimer = "For further enquiries, please send an email to " + transactionReceiptBean.getCustomerCareEmail() + " or call " + transactionReceiptBean.getCustomerCarePhone();
        PdfPCell disclaimerCell = new PdfPCell(new Paragraph(disclaimer, disclaimerFont));
        disclaimerCell.setPadding(10f);
        disclaimerCell.setBorder(Rectangle.NO_BORDER);
        disclaimerCell.setBackgroundColor(BaseColor.LIGHT_GRAY);

        disclaimerTable.addCell(disclaimerCell);

        document.add(disclaimerTable);

        // The path is read before close and returned after it, so the caller gets a finished file.
        String filePath = file.getAbsolutePath();

        document.close();
        return filePath;

    }

}
