// Stand-in for JSR-120 (Wireless Messaging API), which MicroEmulator does not have: only what Store calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
   void setPayloadText(String text);
}
