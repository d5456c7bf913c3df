/*
 * Builds a missing-factor quiz from the 11 multiplication cells with the highest score keys,
 * across tables with a saved score. A random choice per row decides which factor is shown. The
 * player supplies the other factor, so that shown factor × answer equals the product. save stores
 * 11 / total steps as the result and adds a history entry.
 */
package org.jalroza.parcoeur.Models;

import java.util.ArrayList;
import java.util.TreeMap;

import org.jalroza.parcoeur.Stages.ParCoeurGame;

public class NatExerciseMultHole extends NatExercise<int[]> {
    private final int _goal = 11;
    private int _total;

    public NatExerciseMultHole(ParCoeurGame game) {
        super();

        TreeMap<Float, ArrayList<int[]>> map = new TreeMap<>();
        _list = new ArrayList<>(_goal);

        for(int i = 2 ; i <= 9 ; i++) { // tables multiplication
            NatScore score = game.getScore("mult-" + i);
            if(score != null) {
                for(int j = 0 ; j < 11 ; j++) { // lignes.
                    // Une seule case par ligne
                    int k = j != 0 ? _random.nextInt(2) : 1;
                    // Cells are {0, row, product} or {1, table, product}. Index 1 holds the shown
                    // factor. For example, table 7 row 4 gives {0,4,28} with answer 7, or {1,7,28}
                    // with answer 4.
                    if(k == 0) map.computeIfAbsent(score.data[j] + score.attempts[j] * 100f, f -> new ArrayList<>()).add(new int[]{0, j, i * j});
                    else map.computeIfAbsent(score.data[j] + score.attempts[j] * 100f, f -> new ArrayList<>()).add(new int[]{1, i, i * j});
                }
            }
        }

        int i = 0;
        // Only the 11 highest-keyed cells are kept. If no table has a score, _list stays empty.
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
        return values[1] * number == values[2];
    }

    @Override
    public int[] getSelection() {
        return _list.get(_selectionIdx);
    }

    @Override
    public int getSolution() {
        int[] values = _list.get(_selectionIdx);
        // Integer division is exact here because values[2] is always values[1] × the missing
        // factor.
        return values[2] / values[1];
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
        // Eleven steps give 1.0, and twenty-two steps give 0.5.
        float value = (float)_goal / _total;

        // LEARN_MULT_HOLE est un Chlg. On enregistre les résultats
        String key = "chlg-"+ ExoType.LEARN_MULT_HOLE.ordinal();
        game.getPreferences().putFloat("result-"+key, value);

        // Ajouter cette partie à l'historique
        game.appendHistory(key, start, duration - _totalPause);
        game.savePreferences();
    }

    @Override
    public void pushStep(float val) {
        _total++;
    }
}
