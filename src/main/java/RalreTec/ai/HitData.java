/*
 * Groups a flag, a byte array kept by reference, and face and pip counts narrowed to bytes by
 * casting.
 */
package RalreTec.ai;

class HitData {
    
    protected boolean fAll;
    protected byte[] anIntermediate;
    protected byte nFaces;
    protected byte nPips;
    
    public HitData(boolean fAll, byte anIntermediate[],
            int nFaces, int nPips) {
        this.fAll = fAll;
        this.anIntermediate = anIntermediate;
        this.nFaces = (byte)nFaces;
        this.nPips = (byte)nPips;
    }
}
