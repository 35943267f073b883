package de.eltevio.planout.common.util;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Findet Ressourcen (Dateien im Klassenpfad oder Dateisystem) nach einem Spring-Muster, z.B.
 * "classpath*:/reporttemplates/*.jasper".
 */
public final class POResourceFinderUtil {

    private POResourceFinderUtil() {
    }

    /**
     * Die URLs aller Ressourcen, auf die das Muster passt; leer, wenn keine passt.
     */
    public static List<URL> findResources(String pstrPattern) throws IOException {
        List<URL> loResult = new ArrayList<>();
        for (Resource loRes : new PathMatchingResourcePatternResolver(POResourceFinderUtil.class.getClassLoader())
                .getResources(pstrPattern)) {
            if (loRes.exists()) {
                loResult.add(loRes.getURL());
            }
        }
        return loResult;
    }
}
