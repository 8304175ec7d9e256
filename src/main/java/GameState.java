/**
 * Holds the mutable game state in public fields: eight int attributes, five byte slots, a slot
 * count and two worn-item bytes, all set by the constructor.
 */
public class GameState {
    public int[] attributes    = new int[8];
    public byte[] slots    = new byte[5];
    public byte usedSlots;
    public byte wornClothes;
    public byte wornAccessory;

    public GameState() {
        for(int i=0;i<5;i++) slots[i]=-1;
        // Only the first attribute, stamina, starts nonzero.
        attributes[0]=100;
        for(int i=1;i<8;i++) attributes[i]=0;
        usedSlots=0;
        wornClothes=-1;
        wornAccessory=-1;
    }
}
