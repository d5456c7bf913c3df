/*
 * Stores results for one multiplication table: for each row 0 to 10, the sum of pushed values and
 * the number of attempts. save writes the score as JSON under its title and also stores a ratio of
 * rows attempted exactly once. write and read convert the two arrays to JSON; the title is not
 * written and serves as the preferences key.
 */
package org.jalroza.parcoeur.Models;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import org.jalroza.parcoeur.Stages.ParCoeurGame;

public class NatScore implements Json.Serializable {
    public String title;
    public final float[] data = {0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f};
    /**
     * Package-private, and changed directly by exercises that adjust or overwrite attempt counts.
     */
    final short[] attempts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public NatScore() {
        this.title = null;
    }

    public NatScore(String title) {
        this.title = title;
    }

    public void push(int k, float f) {
        data[k] += f;
        attempts[k] ++;
    }

    public void save(ParCoeurGame game) {
        Json json = new Json();
        String values = json.toJson(this);

        // The key is the title itself, for example "mult-7".
        game.getPreferences().putString(title, values); // table multiplication
        int cpt=0;
        float total = 0;

        // cpt counts every row, so it is 11. For example, 3 rows with exactly one attempt give
        // 3/11 ≈ 0.27.
        for(short a : attempts) {
            if(a == 1) total++;
            cpt++;
        }

        // "mult-7" becomes "result-7", and "easy-mult-7" becomes "easy-result-7".
        String resultKey = title.replace("mult-", "result-");

        if(cpt > 0) {
            float result = total / cpt;
            game.getPreferences().putFloat(resultKey, result);
        }

        game.savePreferences();
    }

    @Override
    public void write(Json json) {

        json.writeArrayStart("attempts");
        for(short n : attempts) json.writeValue((int) n);
        json.writeArrayEnd();

        json.writeArrayStart("data");
        for(float n : data) json.writeValue(n);
        json.writeArrayEnd();
    }

    @Override
    public void read(Json json, JsonValue jsonData) {

        JsonValue jsonArray = jsonData.get("attempts");
        // Fills only as many rows as the JSON array holds; an array longer than 11 throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < jsonArray.size; i++) {
            attempts[i] = jsonArray.get(i).asShort();
        }

        jsonArray = jsonData.get("data");
        for (int i = 0; i < jsonArray.size; i++) {
            data[i] = jsonArray.get(i).asFloat();
        }
    }
}
