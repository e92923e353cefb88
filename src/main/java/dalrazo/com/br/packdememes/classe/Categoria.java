/*
 * Holds a category's id, name and its packs as a raw JSONArray, all set once in the constructor
 * and read through getters.
 */
package dalrazo.com.br.packdememes.classe;

import org.json.JSONArray;

public class Categoria {

    private int id;
    private String nome;
    private JSONArray packs;

    public Categoria(int id, String nome, JSONArray packs) {
        this.id = id;
        this.nome = nome;
        this.packs = packs;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public JSONArray getPacks() {
        return packs;
    }
}
