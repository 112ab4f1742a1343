/*
 * Mutable pair of int counts, pips and chequers, without behavior.
 */
package RalreTec.ai;

class RollData {
    
    protected int nPips;
    protected int nChequers;
}
