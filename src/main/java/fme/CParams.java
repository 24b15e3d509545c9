package fme;

/**
 * Registo dos parametros da configuracao (cfg-param3.xml).
 */
public class CParams extends CRegisto {

    // copia os parametros para as variaveis globais de CBData
    public void mount_config() {
        CBData.aviso = getByName("aviso").v;
        CBData.medida113 = getByName("medida113").v;
        CBData.agrupamento = getByName("agrupamento").v;
        CBData.componente = getByName("componente").v;
        CBData.reconfig = Boolean.parseBoolean(getByName("reconfig").v);
    }
}
