// a stack of one kind of thing the hero carries
public final class Item {
   public short id;
   public byte kind;
   public short count;
}
