/*
 * Builds a text receipt for a transaction. The header is the bank name upper-cased, and the body
 * lists the date, number, type, account, amounts, narration and operator on lines ended with CRLF.
 */
package com.altefen.services;

import com.altefen.bean.BasicCustomerInfo;
import com.altefen.bean.PrintBean;
import com.altefen.bean.TransactionBean;
import com.altefen.tools.Utils;

public class PrintingService {
    String bankName;
    public PrintingService(String bankName)
    {
        this.bankName = bankName;
    }

    private String getPrintHeader()
    {
        return bankName.toUpperCase();
    }

    public PrintBean buildPrintDocument(TransactionBean trans, BasicCustomerInfo customerInfo)
    {
        PrintBean printBean  = new PrintBean();
        printBean.setHeader("     " + getPrintHeader());
        printBean.setTitle("       Transaction Receipt");

        // The date uses a 12-hour clock with an AM/PM marker.
        String msg = "Date: " + Utils.FormatDateTime(trans.getTransactionDate(), "yyyy-MM-dd hh:mm a") + "\r\n";
        msg += "Trans. No.: " + (int)trans.getTransactionID() + "\r\n";
        // Entry type 1 prints Credit; every other value prints Debit.
        msg += "Trans. Type: " + ((int)trans.getGlEntryType() == 1 ? "Credit":"Debit") + "\r\n";
        msg += "Acct. Name: " + customerInfo.getName() + "\r\n";
        msg += "Acct. No.: " + Utils.maskStartString(trans.getTargetAccount().getAccountNumber(), 3) + "\r\n";
        // Amounts use the default locale with grouping and two decimals, so 1234.5 prints as
        // N1,234.50 in an English locale.
        msg += "Amount: N" + String.format("%,.2f", trans.getAmount()) + "\r\n";
        msg += "Total Bal.: N" + String.format("%,.2f", trans.getTargetAccount().getAccountBalance()) + "\r\n";
        msg += "Available Bal.: N" + String.format("%,.2f", trans.getTargetAccount().getAvaiableBallance()) + "\r\n";
        msg += "Narration: " + Utils.maskAccountNoInTransComment(trans.getComments()) + "\r\n\r\n";
        // The operator is shown as a first initial plus last name, so "ada" and "Obi" give "A.
        // Obi"; an empty first name throws StringIndexOutOfBoundsException.
        msg += "Processed By: " + trans.getUser().getFirstName().toUpperCase().charAt(0) + ". " + trans.getUser().getLastName() + "\r\n";

        printBean.setBody(msg);
        return printBean;
    }
}
