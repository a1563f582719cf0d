/*
 * Stand-in for the JSR-120 (Wireless Messaging API) TextMessage type, which no registry serves.
 * Only the members that ChargeCanvas calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String data);
}
