package com.dravavel.plcladdersimulator2.Data;

import com.badlogic.gdx.utils.Array;

//holds copies of data entries
public class EntryBuffer {
    //attributes
    Array<FileAddress> entries;

    //construct
    public EntryBuffer() {
        entries = new Array<FileAddress>();
    }

    //operations
    //empty entry array
    public void clearEntries() {
        entries.clear();
    }

    //copy an entry from selected data card
    public void copyEntry(FileAddress zSource) {
        entries.add(new FileAddress(zSource.type, zSource.number, zSource.element, zSource.forced, zSource.tag, zSource.comment));
    }
}
