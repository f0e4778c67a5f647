/*
 * Models a driver payment reply: a data object holding a list of payment-account records and a
 * list of custom form fields, each reached through plain getters and setters. No field carries a
 * serialized name, so a name-based JSON mapper matches keys spelled exactly like these snake_case
 * fields, and renaming a field changes the key it reads.
 */
package com.quaravia.partner.net.response;

import com.quaravia.partner.net.TResponse;

import java.util.List;

public class GetDriverPaymentDTO extends TResponse {
    /**
     * Stays null when the reply has no data key, so callers must check it before reading the
     * lists.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * These are static nested classes, so a mapper can create them without an outer
     * GetDriverPaymentDTO instance.
     */
    public static class DataBean {

        private List<PaymentInfoBean> paymentInfo;
        private List<CustomFieldsBean> customFields;

        /**
         * Returns the stored list itself, not a copy, so changes made through it show in the bean,
         * and it is null when the key is absent.
         */
        public List<PaymentInfoBean> getPaymentInfo() {
            return paymentInfo;
        }

        /**
         * Replaces the list reference and keeps the caller's list without copying it.
         */
        public void setPaymentInfo(List<PaymentInfoBean> paymentInfo) {
            this.paymentInfo = paymentInfo;
        }

        /**
         * Like getPaymentInfo, returns the held list reference, which is null when customFields
         * was absent.
         */
        public List<CustomFieldsBean> getCustomFields() {
            return customFields;
        }

        public void setCustomFields(List<CustomFieldsBean> customFields) {
            this.customFields = customFields;
        }

        /**
         * Holds one payment-account record, in which string fields stay null and int fields stay 0
         * for any key the reply leaves out.
         */
        public static class PaymentInfoBean {

            /**
             * id and driver_id are primitive ints, so a missing value reads as 0 rather than null.
             */
            private int id;
            private int driver_id;
            /**
             * Kept as a string, so any leading zeros in the received value are preserved.
             */
            private String account_number;
            /**
             * iban, nuban, sort_code, bvn and uk_national_insurance are separate strings, each
             * null when its key is absent, and nothing here checks which ones a record needs.
             */
            private String iban;
            private String nuban;
            private String account_holder_name;
            /**
             * account_type and billing_type are plain ints, and this class gives no meaning to
             * their values.
             */
            private int account_type;
            private String bic_swift;
            private String company_name;
            private String address;
            private String registration_number;
            private int billing_type;
            /**
             * added_at is kept as raw text, and no date parsing happens here.
             */
            private String added_at;
            /**
             * is_verified is an int, not a boolean, so callers compare it against numbers rather
             * than testing it directly.
             */
            private int is_verified;
            private String sort_code;
            private String bvn;

            private String uk_national_insurance;

            /**
             * The getters and setters below follow the field names, underscores included, and read
             * or write each field directly with no checks.
             */
            public int getId() {
                return id;
            }

            /**
             * Setters store whatever they are given, including null for strings, with no
             * validation.
             */
            public void setId(int id) {
                this.id = id;
            }

            public int getDriver_id() {
                return driver_id;
            }

            public void setDriver_id(int driver_id) {
                this.driver_id = driver_id;
            }

            public String getAccount_number() {
                return account_number;
            }

            public void setAccount_number(String account_number) {
                this.account_number = account_number;
            }

            public String getAccount_holder_name() {
                return account_holder_name;
            }

            public void setAccount_holder_name(String account_holder_name) {
                this.account_holder_name = account_holder_name;
            }

            public int getAccount_type() {
                return account_type;
            }

            public void setAccount_type(int account_type) {
                this.account_type = account_type;
            }

            public String getIban() {
                return iban;
            }

            public void setIban(String iban) {
                this.iban = iban;
            }

            public String getNuban() {
                return nuban;
            }

            public void setNuban(String nuban) {
                this.nuban = nuban;
            }

            public String getBic_swift() {
                return bic_swift;
            }

            public void setBic_swift(String bic_swift) {
                this.bic_swift = bic_swift;
            }

            public String getCompany_name() {
                return company_name;
            }

            public void setCompany_name(String company_name) {
                this.company_name = company_name;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public String getRegistration_number() {
                return registration_number;
            }

            public void setRegistration_number(String registration_number) {
                this.registration_number = registration_number;
            }

            public int getBilling_type() {
                return billing_type;
            }

            public void setBilling_type(int billing_type) {
                this.billing_type = billing_type;
            }

            public String getAdded_at() {
                return added_at;
            }

            public void setAdded_at(String added_at) {
                this.added_at = added_at;
            }

            public int getIs_verified() {
                return is_verified;
            }

            public void setIs_verified(int is_verified) {
                this.is_verified = is_verified;
            }

            public String getUk_national_insurance() {
                return uk_national_insurance;
            }

            public void setUk_national_insurance(String uk_national_insurance) {
                this.uk_national_insurance = uk_national_insurance;
            }

            public String getBvn() {
                return bvn;
            }

            public void setBvn(String bvn) {
                this.bvn = bvn;
            }

            public String getSort_code() {
                return sort_code;
            }

            public void setSort_code(String sort_code) {
                this.sort_code = sort_code;
            }
        }

        /**
         * Holds one configurable form field: its definition fields plus field_value, which holds
         * its current value as text.
         */
        public static class CustomFieldsBean {

            private int custom_field_id;
            private String field_name;
            private String field_descriptor;
            private String placeholder_text;
            /**
             * optional_field and is_deleted are ints rather than booleans, so they default to 0
             * when the key is missing.
             */
            private int optional_field;
            private String date_added;
            /**
             * region_id is an int, so 0 stands for both a missing key and a reply value of 0.
             */
            private int region_id;
            /**
             * sequence_number is only stored, and nothing here sorts fields by it, so list order
             * is the order received.
             */
            private int sequence_number;
            private int is_deleted;
            private String field_value;

            public String getField_value() {
                return field_value;
            }

            public void setField_value(String field_value) {
                this.field_value = field_value;
            }

            public int getCustom_field_id() {
                return custom_field_id;
            }

            public void setCustom_field_id(int custom_field_id) {
                this.custom_field_id = custom_field_id;
            }

            public String getField_name() {
                return field_name;
            }

            public void setField_name(String field_name) {
                this.field_name = field_name;
            }

            public String getField_descriptor() {
                return field_descriptor;
            }

            public void setField_descriptor(String field_descriptor) {
                this.field_descriptor = field_descriptor;
            }

            public String getPlaceholder_text() {
                return placeholder_text;
            }

            public void setPlaceholder_text(String placeholder_text) {
                this.placeholder_text = placeholder_text;
            }

            public int getOptional_field() {
                return optional_field;
            }

            public void setOptional_field(int optional_field) {
                this.optional_field = optional_field;
            }

            public String getDate_added() {
                return date_added;
            }

            public void setDate_added(String date_added) {
                this.date_added = date_added;
            }

            public int getRegion_id() {
                return region_id;
            }

            public void setRegion_id(int region_id) {
                this.region_id = region_id;
            }

            public int getSequence_number() {
                return sequence_number;
            }

            public void setSequence_number(int sequence_number) {
                this.sequence_number = sequence_number;
            }

            public int getIs_deleted() {
                return is_deleted;
            }

            public void setIs_deleted(int is_deleted) {
                this.is_deleted = is_deleted;
            }
        }
    }

}
