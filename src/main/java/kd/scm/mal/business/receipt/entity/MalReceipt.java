/*
 * Immutable value of a receipt address as read from the store: its id, map address text and admin
 * division id, each fixed at construction.
 */
package kd.scm.mal.business.receipt.entity;

/**
 * A receipt address (entity mal_receipt); receipt id 0 stands for none.
 */
public class MalReceipt {

    /**
     * 0 when no address was found; the other two fields are then null.
     */
    private final long receiptId;

    private final String mapAddress;

    private final String admindivisionId;

    public MalReceipt(long receiptId, String mapAddress, String admindivisionId) {
        this.receiptId = receiptId;
        this.mapAddress = mapAddress;
        this.admindivisionId = admindivisionId;
    }

    public long getReceiptId() {
        return receiptId;
    }

    public String getMapAddress() {
        return mapAddress;
    }

    public String getAdmindivisionId() {
        return admindivisionId;
    }
}
