package net.sourceforge.zbar;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for ZBar's SymbolSet: the symbols of one scan.
 */
public class SymbolSet implements Iterable<Symbol> {
    private final List<Symbol> mSymbols;

    SymbolSet(List<Symbol> symbols) {
        mSymbols = symbols;
    }

    @Override
    public Iterator<Symbol> iterator() {
        return mSymbols.iterator();
    }
}
