package org.jalroza.parcoeur.Models;

import java.util.ArrayList;
import java.util.TreeMap;

import org.jalroza.parcoeur.Stages.ParCoeurGame;

/**
 * Division drill built from the multiplication tables the player has scores for; each entry is
 * {divisor, dividend}, so the answer is dividend / divisor.
 */
public class NatExerciseDivSimple extends NatExercise<int[]> {
    private final int _goal = 11;
    private int _total;

    public NatExerciseDivSimple(ParCoeurGame game) {
        super();

        // Keyed by accumulated score plus attempts × 100, so the weakest or most-tried cells sort
        // highest; cells with equal keys are all kept, in table and row order.
        TreeMap<Float, ArrayList<int[]>> map = new TreeMap<>();
        _list = new ArrayList<>(_goal);

        for(int i = 2 ; i <= 9 ; i++) { // tables multiplication
            NatScore score = game.getScore("mult-" + i);
            if(score != null) {
                for(int j = 0 ; j < 11 ; j++) { // lignes.
                    // Une seule case par ligne
                    int k = j != 0 ? _random.nextInt(2) : 1;
                    // Row 0 always takes the other branch, which keeps 0 out of the divisor slot;
                    // for the other rows the divisor is the row j or the table i.
                    if(k == 0) map.computeIfAbsent(score.data[j] + score.attempts[j] * 100f, f -> new ArrayList<>()).add(new int[]{j, i * j});
                    else map.computeIfAbsent(score.data[j] + score.attempts[j] * 100f, f -> new ArrayList<>()).add(new int[]{i, i * j});
                }
            }
        }

        int i = 0;
        // Keep at most the 11 cells with the highest keys; with no scored table the list stays
        // empty and getNewSelection would fail.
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
        return number * values[0] == values[1];
    }

    @Override
    public int[] getSelection() {
        return _list.get(_selectionIdx);
    }

    @Override
    public int getSolution() {
        int[] values = _list.get(_selectionIdx);
        return values[1] / values[0];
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
        // 11 divided by the number of steps; with no steps this gives infinity.
        float value = (float)_goal / _total;

        // LEARN_DIV_SIMPLE est un Chlg. On enregistre les résultats
        String key = "chlg-"+ ExoType.LEARN_DIV_SIMPLE.ordinal();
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
