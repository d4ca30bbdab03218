/*
 * Tracks ladder entries as parallel per-entry lists of start, end, word flag and marked flag, plus
 * one LockedSubRung per entry, all aligned by index. add stores an entry. select then appends that
 * entry's sub-rung, marking and recording the unmarked entries that lie inside its range. contains
 * picks the entry that hasConflict, mergeSelectedSubRung and removeSelected act on. RungRanges
 * keeps a separate set of row-tagged ranges with its own selection.
 */
package com.dravavel.plcladdersimulator2.Data;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class LadderSelection{
    /**
     * An end of -1 marks a word entry; every list here holds one element per entry at the same
     * index.
     */
    public Array<Integer> startIndexes;
    public Array<Integer> endIndexes;
    public Array<Boolean> wordFlags;
    /**
     * Set when select gathers the entry into some sub-rung; marked entries are skipped by later
     * selects and make hasConflict true.
     */
    public Array<Boolean> marked;
    /**
     * Appended by select, not add, so sub-rung i belongs to entry i only when each add is followed
     * by one select.
     */
    public Array<LockedSubRung> subRungs;
    public RungRanges rungRanges;
    /**
     * Static, so one value is shared by every LadderSelection; only contains assigns it.
     * RungRanges has a separate field of the same name.
     */
    static int selectedIndex;

    public LadderSelection() {
        startIndexes = new Array<>();
        endIndexes =  new Array<>();
        wordFlags = new Array<>();
        marked = new Array<>();
        subRungs = new Array<>();
        rungRanges = new RungRanges();
    }

    /**
     * Ranges kept as three parallel lists (starts, ends, rows) with their own selection. An end
     * of -1 marks a single point at its start.
     */
    public class RungRanges{
        public int selectedIndex;

        public Array<Integer> starts;
        public Array<Integer> ends;
        public Array<Integer> rows;

        public RungRanges(){
            selectedIndex = 0;
            starts = new Array<>();
            ends = new Array<>();
            rows = new Array<>();
        }

        /**
         * Meant to follow a successful find, which sets selectedIndex; all three lists drop the
         * same index so they stay aligned.
         */
        public void removeFound(){
            rows.removeIndex(selectedIndex);
            starts.removeIndex(selectedIndex);
            ends.removeIndex(selectedIndex);
        }

        public void add(int start, int end, int slot){
            starts.add(start);
            ends.add(end);
            rows.add(slot);
        }

        /**
         * Lengths are not checked against each other, yet find reads starts and ends at every
         * index of rows, so the three lists must be the same size.
         */
        public void loadRanges(Array<Integer> newStarts, Array<Integer> newEnds, Array<Integer> newSlots, int newSelectedIndex){
            int i;
            selectedIndex = newSelectedIndex;
            starts.clear();
            ends.clear();
            rows.clear();

            if(newStarts.size > 0){
                for(i = 0; i < newStarts.size; i++){
                    starts.add(newStarts.get(i));
                }
            }

            if(newEnds.size > 0){
                for(i =0; i < newEnds.size; i++){
                    ends.add(newEnds.get(i));
                }
            }

            if(newSlots.size > 0){
                for(i = 0; i < newSlots.size; i++){
                    rows.add(newSlots.get(i));
                }
            }
        }

        /**
         * Unlike the outer contains, this leaves selectedIndex unchanged.
         */
        public boolean contains(int start, int end){
            boolean result = false;
            int i;
            if(starts.size > 0){
                for(i = 0; i < starts.size; i++){
                    result = starts.get(i).equals(start)  && ends.get(i).equals(end)? true : result;
                }
            }

            return result;
        }

        public Vector2 getFound(){
            return new Vector2(starts.get(selectedIndex), ends.get(selectedIndex));
        }

        /**
         * Matches rows against x, then y against the range: an entry with an end must hold y in
         * start..end inclusive, and a point entry (end -1) must start at y. The scan runs downward
         * and overwrites selectedIndex on each hit, so the lowest matching index wins: with 0 =
         * row 1, 2..5 and 1 = row 1, 3..4, find(1, 3) selects 0.
         */
        public boolean find(int x, int y) {
            boolean result = false;
            int i;

            if(rows.size > 0){
                for(i = rows.size - 1; i >= 0; i--){
                    if(rows.get(i).equals(x)){
                        if(ends.get(i) != -1){
                            if(y >= starts.get(i) && y <= ends.get(i)){
                                selectedIndex = i;
                                result = true;
                            }
                        }else{
                            if(starts.get(i).equals(y)){
                                selectedIndex = i;
                                result = true;
                            }
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Holds the entry pairs that one selected range enclosed. It counts as locked unless its first
     * start is -1, the placeholder select uses when nothing was enclosed.
     */
    public class LockedSubRung{
        public Array<Integer> startIndexes;
        public Array<Integer> endIndexes;
        boolean locked;

        /**
         * starts must not be empty, since its first element decides locked; both lists are copied
         * into new arrays.
         */
        public LockedSubRung(Array<Integer> starts, Array<Integer> ends) {
            startIndexes = new Array<>();
            endIndexes = new Array<>();
            startIndexes.addAll(starts);
            endIndexes.addAll(ends);
            if(starts.get(0).equals(-1)){
                locked = false;
            }else{
                locked = true;
            }
        }

        public Array<Integer> getStartIndexes(){return startIndexes;}

        public void addIndexes(Array<Integer> starts, Array<Integer> ends){
            startIndexes.addAll(starts);
            endIndexes.addAll(ends);
        }

        public boolean containsPair(int start, int end){
            boolean result = false;
            int i;
            if(startIndexes.size > 0){
                for(i = 0; i < startIndexes.size; i++){
                    result = startIndexes.get(i).equals(start)  && endIndexes.get(i).equals(end)? true : result;
                }
            }

            return result;
        }

        public Array<Integer> getEndIndexes() {
            return endIndexes;
        }
    }

    /**
     * Searches the sub-rungs after the selected one for any that lists the selected entry's own
     * pair, meaning a later range enclosed it; the highest such index is kept, or -1.
     */
    private int findNextSubRung(){
        int result = -1;
        int i, startIndex, endIndex;

        if(subRungs.size > 0){
            startIndex = startIndexes.get(selectedIndex);
            endIndex = endIndexes.get(selectedIndex);
            if((selectedIndex + 1) < subRungs.size){
                for(i = selectedIndex + 1; i < subRungs.size; i++){
                    result = subRungs.get(i).containsPair(startIndex, endIndex) ? i : result;
                }
            }
        }

        return result;
    }

    /**
     * Index of the last entry whose start and end both match, or -1 if none does.
     */
    private int findPairIndex(int start, int end){
        int i;
        int result = -1;
        if(startIndexes.size > 0){
            for(i = 0; i < startIndexes.size; i++){
                result = (startIndexes.get(i).equals(start)) && (endIndexes.get(i).equals(end))? i : result;
            }
        }
        return result;
    }

    /**
     * The merge must come first, because it reads the selected sub-rung and the selected entry's
     * pair before the lists shrink and shift.
     */
    public void removeSelected(){
        mergeSelectedSubRung();
        startIndexes.removeIndex(selectedIndex);
        endIndexes.removeIndex(selectedIndex);
        wordFlags.removeIndex(selectedIndex);
        marked.removeIndex(selectedIndex);
        subRungs.removeIndex(selectedIndex);
    }

    /**
     * An end of -1 marks a word entry. No sub-rung is added here; select adds one.
     */
    public void add(int start, int end){
        startIndexes.add(start);
        endIndexes.add(end);
        // wordFlags mirrors end == -1, so canPlace and select can tell word entries apart without
        // reading the end.
        if(end != -1){
            wordFlags.add(false);
        }else{
            wordFlags.add(true);
        }
        marked.add(false);
    }

    /**
     * Each saved start list must be non-empty; locked is derived again from its first start rather
     * than loaded.
     */
    public void loadSubRungs(Array<SaveLoadDataObjects.LockedSubRungsListSave> newSubRungs){
        int i;
        subRungs.clear();
        if(newSubRungs.size > 0){
            for(i = 0; i < newSubRungs.size; i++){
                subRungs.add(new LockedSubRung(newSubRungs.get(i).startIndexes, newSubRungs.get(i).endIndexes));
            }
        }
    }

    public void loadRanges(Array<Integer> nStarts, Array<Integer> nEnds, Array<Integer> nSlots, int selectIndex){
        rungRanges.loadRanges(nStarts, nEnds, nSlots, selectIndex);
    }

    /**
     * Sub-rungs are untouched here, so loading entries alone leaves the old sub-rungs in place
     * beside the new entries.
     */
    public void loadEntries(Array<Integer> newStarts, Array<Integer> newEnds, Array<Boolean> newWordFlags, Array<Boolean> newMarked){
        int i;

        startIndexes.clear();
        if(newStarts.size > 0){
            for(i = 0; i < newStarts.size; i++){
                startIndexes.add(newStarts.get(i));
            }
        }

        endIndexes.clear();
        if(newEnds.size > 0){
            for(i = 0; i < newEnds.size; i++){
                endIndexes.add(newEnds.get(i));
            }
        }

        wordFlags.clear();
        if(newWordFlags.size > 0){
            for(i = 0; i < newWordFlags.size; i++){
                wordFlags.add(newWordFlags.get(i));
            }
        }

        marked.clear();
        if(newMarked.size > 0){
            for(i = 0; i < newMarked.size; i++){
                marked.add(newMarked.get(i));
            }
        }
    }

    /**
     * Each copy gets new index lists, so a later addIndexes on this selection does not grow the
     * source's lists.
     */
    public void copySubRungs(Array<LockedSubRung> source){
        int i;
        subRungs.clear();
        if(source.size > 0){
            for(i = 0; i < source.size; i++){
                subRungs.add(new LockedSubRung(source.get(i).getStartIndexes(), source.get(i).getEndIndexes()));
            }
        }
    }

    /**
     * True when the selected entry was gathered by another range's select, that is, it sits inside
     * that range.
     */
    public boolean hasConflict(){
        return marked.get(selectedIndex);
    }

    /**
     * Integer elements unbox against the int arguments, so this compares by value; the last match
     * becomes the shared selection.
     */
    public boolean contains(int start, int end){
        boolean result = false;
        int i;

        if(startIndexes.size > 0){
            for(i = 0; i < startIndexes.size; i++){
                if(startIndexes.get(i) == start && endIndexes.get(i) == end){
                    selectedIndex = i;
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * A locked sub-rung's pairs go either to the later sub-rung that enclosed the selected entry,
     * so they stay marked under it, or, if none did, are unmarked so a future select can gather
     * them. Example: with 3..5, 2..8 and 0..9 each added and selected in turn, removing 2..8 moves
     * 3..5 into the sub-rung of 0..9.
     */
    public void mergeSelectedSubRung(){
        int nextSubRungIndex, i, pairIndex;

        if(subRungs.get(selectedIndex).locked){
            Array<Integer> starts = new Array<>();
            starts.addAll(subRungs.get(selectedIndex).getStartIndexes());
            Array<Integer> ends = new Array<>();
            ends.addAll(subRungs.get(selectedIndex).getEndIndexes());
            nextSubRungIndex = findNextSubRung();
            if(nextSubRungIndex != -1){
                subRungs.get(nextSubRungIndex).addIndexes(starts, ends);
            }else{
                if(starts.size > 0){
                    for(i = 0; i < starts.size; i++){
                        pairIndex = findPairIndex(starts.get(i), ends.get(i));
                        if(pairIndex != -1){
                            marked.set(pairIndex, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only stored non-word ranges block. A new range is refused when its start falls in (s, e] or
     * its end in [s, e): with 2..6 stored, 0..9, 0..6 and 2..6 pass while 3..5, 0..2 and 6..9 are
     * refused. A word (end -1) is refused at any start in s..e inclusive.
     */
    public boolean canPlace(int start, int end){
        boolean result = true;
        int i;
        boolean isWord = false;

        if(end == -1){
            isWord = true;
        }

        if(startIndexes.size > 0){
            for(i = 0; i < startIndexes.size; i++){
                if(!wordFlags.get(i)){
                    if(isWord){
                        if(start >= startIndexes.get(i) && start <= endIndexes.get(i)){
                            result = false;
                        }
                    }else{
                        if(start > startIndexes.get(i) && start <= endIndexes.get(i)){
                            result = false;
                        }else if(end >= startIndexes.get(i) && end < endIndexes.get(i)){
                            result = false;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Appends exactly one sub-rung, gathering unmarked entries inside start..end: words whose
     * start lies in the range inclusive, and ranges nested in it but not identical. With select(2,
     * 8), 2..5 and 4..8 are taken while 2..8 itself fails both tests. A word selection (end -1)
     * gathers nothing.
     */
    public void select(int start, int end){
        int i;
        // These locals shadow the fields, which are reached through this.
        Array<Integer> startIndexes = new Array<>();
        Array<Integer> endIndexes = new Array<>();

        if(end != -1){
            if(this.startIndexes.size > 0){
                for(i = 0; i < this.startIndexes.size; i++){
                    if(wordFlags.get(i)){
                        if(this.startIndexes.get(i) >= start && this.startIndexes.get(i) <= end && !marked.get(i)){
                            marked.set(i, true);
                            startIndexes.add(this.startIndexes.get(i));
                            endIndexes.add(this.endIndexes.get(i));
                        }
                    }else{
                        if(this.startIndexes.get(i) >= start && this.endIndexes.get(i) < end){
                            if(!marked.get(i)){
                                marked.set(i, true);
                                startIndexes.add(this.startIndexes.get(i));
                                endIndexes.add(this.endIndexes.get(i));
                            }
                        }else if(this.startIndexes.get(i) > start && this.endIndexes.get(i) <= end){
                            if(!marked.get(i)){
                                marked.set(i, true);
                                startIndexes.add(this.startIndexes.get(i));
                                endIndexes.add(this.endIndexes.get(i));
                            }
                        }
                    }
                }
            }
        }

        // an empty sub-rung gets -1 placeholders, which leaves it unlocked
        if(startIndexes.size < 1){
            startIndexes.add(-1);
            endIndexes.add(-1);
        }
        subRungs.add(new LockedSubRung(startIndexes, endIndexes));
    }
}
