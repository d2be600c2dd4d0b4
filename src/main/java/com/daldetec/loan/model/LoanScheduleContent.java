/*
 * Loan progress data filled from JSON by fastjson through the JSONField names, with helpers that
 * turn raw status codes, the progress text and the evaluation time into values the caller can use
 * directly.
 */
package com.daldetec.loan.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoanScheduleContent {

    /**
     * 已绑定银行卡
     */
    public static final int STATUS_BIND_BANK_CARD_DONE = 1;

    /**
     * 未绑定银行卡
     */
    public static final int STATUS_BIND_BANK_CARD_UNBIND = 2;

    /**
     * 是否绑定了银行卡 {@link #STATUS_BIND_BANK_CARD_DONE}|{@link #STATUS_BIND_BANK_CARD_UNBIND}
     */
    @JSONField(name = "is_bind_bankcard")
    public int bindBankCardStatus;

    /**
     * 是否提现失败
     */
    @JSONField(name = "is_fail_listing")
    public int failListingStatus;

    @JSONField(name = "LoanProcessDetail")
    public LoanProcessDetail processDetail;


    @JSONField(name = "borrow_progress")
    public String borrowProgress;

    /**
     * Only STATUS_BIND_BANK_CARD_DONE counts as bound; 0 or any other value is treated as unbound.
     */
    public boolean isBindBankCard() {
        return bindBankCardStatus == STATUS_BIND_BANK_CARD_DONE;
    }

    /**
     * Compares against LoanProcessDetail.STATUS_AUDIT_FAILURE, so only a value of 2 counts as
     * failed.
     */
    public boolean isFailListing() {
        return failListingStatus == LoanProcessDetail.STATUS_AUDIT_FAILURE;
    }

    /**
     * Parses the text as a float and truncates toward zero, so "66.7" gives 66. A null field
     * becomes the text "null", which throws NumberFormatException like any unparsable text and
     * leaves 0.
     */
    public int getBorrowProgress() {
        int progress = 0;

        try {
            progress = Float.valueOf("" + borrowProgress).intValue();
        } catch (NumberFormatException e) {

        }
        return progress;
    }


    /**
     * Status codes for each loan stage. Each constant group belongs to one field, so the same
     * number means different things in different groups: 1 is audit success, evaluation done, loan
     * pending and callback done.
     */
    public static class LoanProcessDetail {

        /**
         * 审核成功
         */
        public static final int STATUS_AUDIT_SUCCESS = 1;

        /**
         * 审核失败
         */
        public static final int STATUS_AUDIT_FAILURE = 2;

        /**
         * 待审核
         */
        public static final int STATUS_AUDIT_PENDING = 0;

        /**
         * 已经审核完成
         */
        public static final int STATUS_EVALUATE_DONE = 1;

        /**
         * 审核待做
         */
        public static final int STATUS_EVALUATE_PENDING = 0;

        /**
         * 审核尚未开始
         */
        public static final int STATUS_EVALUATE_IDLE = 2;

        /**
         * 拨款成功
         */
        public static final int STATUS_LOAN_DONE = 2;

        /**
         * 拨款等待
         */
        public static final int STATUS_LOAN_PENDING = 1;

        /**
         * 拨款待审
         */
        public static final int STATUS_LOAN_IDLE = 0;

        /**
         * 拨款状态
         */
        public static final int STATUS_CALLBACK_DONE = 1;

        /**
         * 拨款待做
         */
        public static final int STATUS_CALLBACK_IDLE = 0;


        /**
         * {@link #STATUS_LOAN_IDLE} |
         * {@link #STATUS_LOAN_PENDING} |
         * {@link #STATUS_LOAN_DONE}
         */
        @JSONField(name = "LoanStatus")
        public int loanStatus;


        /**
         * {@link #STATUS_AUDIT_PENDING} |
         * {@link #STATUS_AUDIT_SUCCESS} |
         * {@link #STATUS_AUDIT_FAILURE}
         */
        @JSONField(name = "PreAuditStatus")
        public int preAuditStatus;

        /**
         * {@link #STATUS_AUDIT_PENDING} |
         * {@link #STATUS_AUDIT_SUCCESS} |
         * {@link #STATUS_AUDIT_FAILURE}
         */
        @JSONField(name = "LastAuditStatus")
        public int lastAuditStatus;


        /**
         * {@link #STATUS_EVALUATE_IDLE} |
         * {@link #STATUS_EVALUATE_PENDING} |
         * {@link #STATUS_EVALUATE_DONE}
         */
        @JSONField(name = "EvaluateStatus")
        public int evaluateStatus;

        /**
         * {@link #STATUS_CALLBACK_IDLE} |
         * {@link #STATUS_CALLBACK_DONE}
         */
        @JSONField(name = "CallbackStatus")
        public int callbackStatus;

        @JSONField(name = "EvaluateTime")
        public String dateStr;


        /**
         * Reads EvaluateTime in the "yyyy-MM-dd HH:mm:ss" form and rewrites it as "MM/dd HH:mm".
         * If parsing throws for any reason, including a null field, the raw text is returned
         * unchanged.
         */
        public String getFormatDate() {

            SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            String formatDate = dateStr;
            try {
                Date date = sdf.parse(dateStr);
                // Must come after parse and before format, since the same formatter both reads the
                // long form and writes the short one.
                sdf.applyPattern("MM/dd HH:mm");
                formatDate = sdf.format(date);
            } catch (Exception e) {
            }
            return formatDate;
        }
    }
}
