import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// state 14: a purchase is paid with a text message to the payment number. Purchases: 0 the full game (scripts
// see it as var 129), 1 a revive, 2 the recovery pack (dialog 3), 4 the gold bag (dialog 20).
// The links (survey, other games, exit) open through the phone.
public final class Store implements Runnable {
   public static String surveyLink;
   public static String exitLink;
   public static String[] gameLinks;
   public static String[] gameInfo;
   public static byte returnState;
   public static Image screen;
   public static boolean[] unlocked = new boolean[5];
   public static int[] amounts = new int[5];
   private static final String[] OFFERS = {"Bản đầy đủ", "Hồi sinh ngay", "Gói hồi phục", "", "Túi vàng (+500 tiền)"};
   private static final String[] PRICES = {"15.000 đ", "3.000 đ", "5.000 đ", "", "10.000 đ"};
   private static final short[] BOX = new short[]{8, 48, 160, 112};
   private static byte product;
   private static byte stage;
   private static boolean paid;
   private static int answeredAt;

   public static void openLink(String url, boolean quiet) {
      try {
         GameCanvas.midlet.platformRequest(url);
      } catch (Exception e) {
         Debug.log("openLink(): " + url + " " + e);
      }
   }

   public static void purchase(byte product, boolean flag) {
      Store.product = product;
      stage = 0;
      GameCanvas.setState((byte) 14);
   }

   // left soft sends the payment, right soft goes back
   public static void keyPressed(int rawKeyCode) {
      // Stage 1 ignores keys, so one confirmation sends only one message.
      if (stage == 0 && rawKeyCode == 6) {
         stage = 1;
         // Sending may block or make the phone ask the user, so it runs on its own thread.
         new Thread(new Store()).start();
      } else if (stage == 0 && rawKeyCode == 7) {
         leave();
      }
   }

   public void run() {
      boolean sent = false;
      MessageConnection sms = null;
      try {
         sms = (MessageConnection) Connector.open("sms://8755");
         TextMessage message = (TextMessage) sms.newMessage(MessageConnection.TEXT_MESSAGE);
         // The payload names the product, so "ARMS 2" buys the recovery pack.
         message.setPayloadText("ARMS " + product);
         sms.send(message);
         sms.close();
         sent = true;
      } catch (Exception e) {
         Debug.log("Store: " + e);
         try {
            if (sms != null) {
               sms.close();
            }
         } catch (Exception closing) {
            Debug.log("Store: " + closing);
         }
      }

      // paid is true only when send() returned without an exception.
      paid = sent;
      // The answer time drives the two-second wait in update().
      answeredAt = Timers.elapsed[0];
      stage = 2;
   }

   // after the phone's own screen (it may ask before it sends), the store shows again a few frames later;
   // the answer stays two seconds, then the purchase takes effect if it was paid
   public static void update() {
      if (GameCanvas.suspended) {
         if (--GameCanvas.pauseTimer <= 0) {
            GameCanvas.pauseTimer = 0;
            GameCanvas.suspended = false;
            GameCanvas.visible = true;
         }
      } else if (stage == 2 && Timers.elapsed[0] - answeredAt > 2000) {
         if (paid) {
            grant();
         }

         leave();
      }
   }

   private static void grant() {
      Hero hero = GameCanvas.hero;
      amounts[product]++;
      unlocked[product] = true;
      if (product == 0) {
         Script.vars[129] = 1;
         // The full game is saved in the shared record, so it outlasts every slot.
         Saves.write("ARMS_PUB", 1);
      } else if (product == 1) {
         hero.revive();
      } else if (product == 2) {
         hero.attrs[0] = hero.attrs[1];
         hero.attrs[2] = hero.attrs[3];
      } else {
         hero.money += 500;
      }
   }

   // back where the store was opened from; a paid revive goes on playing
   private static void leave() {
      stage = 0;
      // paid is read before it is cleared. A paid revive goes back to play; anything else returns
      // to the state before the store.
      GameCanvas.setState(paid && product == 1 ? 3 : GameCanvas.prevGameState);
      paid = false;
   }

   public static void paint(Graphics g) {
      if (!GameCanvas.visible) {
         return;
      }

      Util.fillBox(g, BOX, -1876942816);
      TextRenderer.drawText(g, OFFERS[product], 88, BOX[1] + 8, 17, 15790080);
      TextRenderer.drawText(g, "Giá: " + PRICES[product] + " (1 tin nhắn)", 88, BOX[1] + 30, 17, 16777215);
      // says is indexed by stage 0-2.
      String[] says = {"Bạn muốn mua?", "Đang gửi tin nhắn...", paid ? "Đã thanh toán. Cảm ơn bạn!" : "Chưa thanh toán: không mua được gì."};
      Util.drawTextBox(g, says[stage], (short) 4, new short[]{BOX[0], (short) (BOX[1] + 56), BOX[2], 48}, 17, 16777215);
      if (stage == 0) {
         TextRenderer.drawText(g, "Xác nhận", 0, 208, 36, 16777215);
         TextRenderer.drawText(g, "Trở về", 176, 208, 40, 16777215);
      }
   }

   public static void reset() {
      stage = 0;
      paid = false;
   }
}
