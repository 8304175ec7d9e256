public class GameState {
    public int[] timers    = new int[8];
    public byte[] slots    = new byte[5];
    public byte lastSlot;
    public byte pendingSlot;
    public byte selectedSlot;

    public GameState() {
        // A slot value of -1 marks it empty; byte holds this.
        for(int i=0;i<5;i++) slots[i]=-1;
        // Only the first timer starts nonzero.
        timers[0]=(100);
        for(int i=1;i<8;i++) timers[i]=0;
        lastSlot=0;
        pendingSlot=-1;
        selectedSlot=-1;
    }
}
