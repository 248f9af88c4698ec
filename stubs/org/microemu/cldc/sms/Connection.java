// Stand-in for the phone's SMS connection: MicroEmulator opens it for "sms://" URLs. No phone here can send a
// text message, so no payment goes through: a send fails, unless a test itself sets accept.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
   public static boolean accept;
   private String address;
   private String text;

   public javax.microedition.io.Connection open(String name) {
      address = name;
      return this;
   }

   public Message newMessage(String type) {
      return new TextMessage() {
         public void setPayloadText(String text) {
            Connection.this.text = text;
         }
      };
   }

   public void send(Message message) throws IOException {
      if (!accept) {
         throw new IOException("\"" + text + "\" to " + address + " was not sent: no payment");
      }
   }

   public void close() {
   }
}
