/*
 * Stand-in for the JSR-120 (Wireless Messaging API) MessageConnection type, which no registry
 * serves. Only the members that ChargeCanvas calls. No sms:// connection is written: the emulator
 * has none, so Connector.open("sms://...") fails and every send ends unpaid.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
