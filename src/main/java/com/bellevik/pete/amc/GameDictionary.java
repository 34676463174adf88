/*
 * Realm model for one vocabulary entry: the word in vocab, plus vocabPoS, vocabChi, vocabKK,
 * vocabDef and an integer vocabLv. Realm persists the fields, and GameEndDialog looks entries up
 * by an exact match on vocab.
 */
package com.bellevik.pete.amc;

import io.realm.RealmObject;

public class GameDictionary extends RealmObject {
    String vocab, vocabPoS, vocabChi, vocabKK, vocabDef;
    /**
     * Holds 0 when never set.
     */
    int vocabLv;

    /**
     * Realm requires a public no-argument constructor to create managed instances.
     */
    public GameDictionary(){
    }

    @Override
    public String toString() {
        // Renders every field on one line with the strings quoted, e.g. Vocab{vocab='x',
        // vocabPoS='y', ..., vocabLv=0}.
        return "Vocab{" +
                "vocab='" + vocab + '\'' +
                ", vocabPoS='" + vocabPoS + '\'' +
                ", vocabChi='" + vocabChi + '\'' +
                ", vocabKK='" + vocabKK + '\'' +
                ", vocabDef='" + vocabDef + '\'' +
                ", vocabLv=" + vocabLv +
                '}';
    }

    public String getVocab() {
        return vocab;
    }

    public void setVocab(String vocab) {
        this.vocab = vocab;
    }

    public String getVocabPoS() {
        return vocabPoS;
    }

    public void setVocabPoS(String vocabPoS) {
        this.vocabPoS = vocabPoS;
    }

    public String getVocabChi() {
        return vocabChi;
    }

    public void setVocabChi(String vocabChi) {
        this.vocabChi = vocabChi;
    }

    public String getVocabKK() {
        return vocabKK;
    }

    public void setVocabKK(String vocabKK) {
        this.vocabKK = vocabKK;
    }

    public String getVocabDef() {
        return vocabDef;
    }

    public void setVocabDef(String vocabDef) {
        this.vocabDef = vocabDef;
    }

    public int getVocabLv() {
        return vocabLv;
    }

    public void setVocabLv(int vocabLv) {
        this.vocabLv = vocabLv;
    }
}
