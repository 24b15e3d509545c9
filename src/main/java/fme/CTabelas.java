package fme;

// Tabelas globais: apenas construida por fmeMain, nada a le.
public class CTabelas {
}
