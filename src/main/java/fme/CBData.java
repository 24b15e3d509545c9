package fme;

/**
 * Dados globais do formulario.
 */
public class CBData {

    public static CParams Params = new CParams();
    public static CRegisto Promotor = new CRegisto();
    public static CRegisto DadosGerais = new CRegisto();
    public static CGrupo Grupo = new CGrupo();

    public static String aviso, medida113, agrupamento, componente;
    public static boolean reconfig = false;
    public static boolean reading_xml = false;

    // inicializacao dos parametros globais
    public CBData() {
        Params.mount_config();
    }

    // esvazia os dados da candidatura e o grupo; os parametros ficam
    public static void clear() {
        Promotor.clear();
        DadosGerais.clear();
        Grupo = new CGrupo();
        agrupamento = null;
        componente = null;
    }
}
