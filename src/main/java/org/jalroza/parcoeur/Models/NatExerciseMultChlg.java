/*
 * Builds a challenge from the 11 multiplication cells with the highest score keys, across all
 * tables with a saved score. As steps are pushed, it keeps each cell's attempt count and summed
 * value in two maps. On save, it stores 11 / total steps as the challenge result and adds a
 * history entry. It then writes each answered cell back into its table's NatScore and saves that
 * table.
 */
package org.jalroza.parcoeur.Models;

import com.badlogic.gdx.utils.IntFloatMap;
import com.badlogic.gdx.utils.IntIntMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.jalroza.parcoeur.Stages.ParCoeurGame;

/**
 * Each cell in _list is {table, row}, and the cell's answer is their product.
 */
public class NatExerciseMultChlg extends NatExercise<int[]> {
    private final int _goal = 11;
    /**
     * Keyed by hashIntInt(table, row): _results holds the summed step values per cell and
     * _attempts holds the step counts.
     */
    private final IntFloatMap _results;
    private final IntIntMap _attempts;

    private int _total;

    public NatExerciseMultChlg(ParCoeurGame game) {
        super();

        TreeMap<Float, ArrayList<int[]>> map = new TreeMap<>();
        _list = new ArrayList<>(_goal);
        _results = new IntFloatMap();
        _attempts = new IntIntMap();

        for(int i = 2 ; i <= 9 ; i++) { // tables multiplication
            NatScore score = game.getScore("mult-" + i);
            if(score != null) {
                for(int j = 0 ; j < 11 ; j++) { // lignes
                    // Score plus attempts × 100, so cells with more attempts come first; cells
                    // with equal keys are all kept, in table and row order.
                    map.computeIfAbsent(score.data[j] + score.attempts[j] * 100f, f -> new ArrayList<>()).add(new int[]{i, j});
                }
            }
        }

        int i = 0;
        // Keys are walked from highest to lowest, and filling stops after 11 cells. If no table
        // has a score, _list stays empty and getNewSelection throws.
        for (Float f : map.descendingKeySet()) {
            for (int[] cell : map.get(f)) {
                if(i == _goal) break;
                _list.add(cell);
                i++;
            }
        }

        _total = 0;
    }

    @Override
    public boolean isCorrect(int number) {
        int[] values = _list.get(_selectionIdx);
        return values[0] * values[1] == number;
    }

    @Override
    public int[] getSelection() {
        return _list.get(_selectionIdx);
    }

    @Override
    public int getSolution() {
        int[] values = _list.get(_selectionIdx);
        return values[0] * values[1];
    }

    @Override
    public int[] getNewSelection() {
        _selectionIdx = _random.nextInt(_list.size());
        return _list.get(_selectionIdx);
    }

    @Override
    public int get(String name) {
        return 0;
    }

    @Override
    public void save(ParCoeurGame game, long start, long duration) {
        // For example, 11 cells answered in 22 steps store 0.5.
        float value = (float)_goal / _total;

        // LEARN_MULT_CHLG est un Chlg. On enregistre les résultats
        String key = "chlg-"+ExoType.LEARN_MULT_CHLG.ordinal();
        game.getPreferences().putFloat("result-"+key, value);

        // Ajouter cette partie à l'historique
        game.appendHistory(key, start, duration - _totalPause);
        game.savePreferences();

        for(int i = 2 ; i <= 9 ; i++) {
            NatScore score = game.getScore("mult-"+i);
            if(score != null) {

                // transférer les données
                Iterator<IntFloatMap.Entry> iterator = _results.entries().iterator();
                while(iterator.hasNext()) {
                    int k = iterator.next().key;

                    // Every entry that belongs to table i is copied into row j and removed from
                    // the map, so later tables scan fewer entries.
                    if(reverseIntInt(k, 0) == i) { // première
                        int j = reverseIntInt(k, 1); // deuxième
                        // These are assignments, so the row takes this session's sum and count for
                        // the cell, not the stored values plus this session's.
                        score.data[j] = _results.get(k, 0f);
                        score.attempts[j] = (short) _attempts.get(k, 0) ;
                        iterator.remove();
                    }
                }

                // Enregistrer
                score.save(game);
            }
        }
    }

    @Override
    public void pushStep(float val) {
        int[] sel = getSelection();

        // For example, cell (7, 3) becomes 0x00070003 (458755). The table goes in the high 16 bits
        // and the row in the low 16 bits.
        int k = hashIntInt(sel[0], sel[1]);
        _attempts.put(k, _attempts.get(k, 0) + 1);
        _results.put(k, _results.get(k, 0f) + val);

        ++_total;
    }

    private int hashIntInt(int a, int b) {
        return ((a & 0xffff) << 16) | (b & 0xffff);
    }


    /**
     * Undoes hashIntInt: which 0 returns the high half, any other value returns the low half. For
     * example, 458755 gives 7 and 3.
     */
    private int reverseIntInt(int value, int which) {
        if (which == 0) {
            return ((value >> 16) & 0xffff);
        } else {
            return (value & 0xffff);
        }
    }
}
