/*
 * Groups flat Transporte rows into wrapper objects in three ways: by transport id, by id plus
 * loading place and time, and by those plus unloading date and client. Each method builds a
 * HashMap from a string key to the rows that share it, turns each entry into a wrapper and then
 * sorts, because HashMap iteration order is unspecified. Keys are built by joining fields with ';'
 * and are split back into wrapper fields, so no part may contain ';'. The builder only reads the
 * list passed to the constructor, so the three methods can be called in any order.
 */
package pribeza.transportistas.view.helpers;

import pribeza.transportistas.model.entities.Transporte;
import pribeza.transportistas.model.entities.transportes.CargaWrapper;
import pribeza.transportistas.model.entities.transportes.DescargaWrapper;
import pribeza.transportistas.model.entities.transportes.TransporteWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransportesBuilder {

    List<Transporte> transportes;

    public TransportesBuilder(List<Transporte> transportes) {
        this.transportes = transportes;
    }

    /**
     * Returns one TransporteWrapper per distinct idTransporte, sorted by id. The groups are then
     * reordered by the state of each group's first row: acceptable, modifiable, returned, then
     * neither acceptable nor modifiable.
     */
    public List<TransporteWrapper> getGroupedTransportes() {
        Transporte t;
        String id;

        HashMap<String, List<Transporte>> hashMap = new HashMap<>();
        Iterator<Map.Entry<String, List<Transporte>>> it;
        Map.Entry< String, List<Transporte> > pair;

        List<Transporte> list;

        for (Transporte tAux: transportes) {
            t = tAux;
            id = t.getIdTransporte();
            // Rows keep their input order inside each group, so get(0) below is the first row seen
            // with that id.
            if (!hashMap.containsKey(id)) {
                list = new ArrayList<>();
                list.add(t);
                hashMap.put(id, list);
            } else {
                hashMap.get(id).add(t);
            }
        }


        List<TransporteWrapper> groupTrans = new ArrayList<>();

        TransporteWrapper tw;

        it = hashMap.entrySet().iterator();
        while (it.hasNext()) {
            pair = it.next();
            tw = new TransporteWrapper();
            tw.setIdTransporte(pair.getKey());
            tw.setTransportes(pair.getValue());

            groupTrans.add(tw);
        }

        // Sorteamos los transportes
        Collections.sort(groupTrans, new TransporteWrapperIdComparator());

        // Seleccionamos por estado del transporte
        List<TransporteWrapper> aceptables = new ArrayList<>();
        List<TransporteWrapper> accepteds = new ArrayList<>();
        List<TransporteWrapper> returned = new ArrayList<>();
        List<TransporteWrapper> notModificables = new ArrayList<>();
        List<TransporteWrapper> toret = new ArrayList<>();


        // Only the first row decides a group's state. A group that matches none of the four tests
        // is left out of the result.
        for (TransporteWrapper twOrd : groupTrans) {

            Transporte t1 = twOrd.getTransportes().get(0);

            // A non-empty devolución mark is checked first, so a returned transport lands in the
            // returned list even if it would also count as acceptable.
            if (!t1.getNormalizedIsDevolucion().isEmpty()) {

                returned.add(twOrd);

            } else if (t1.isAcceptable()) {

                aceptables.add(twOrd);

            } else if (t1.isModificable()) {

                accepteds.add(twOrd);

            } else if (t1.isNotAceptableNorModificable()) {

                notModificables.add(twOrd);
            }

        }

        // Collections.sort is stable and each list is filled in sorted order, so ids stay
        // ascending inside each of the four blocks.
        toret.addAll(aceptables);
        toret.addAll(accepteds);
        toret.addAll(returned);
        toret.addAll(notModificables);

        return toret;
    }

    /**
     * Compares ids as strings, so "10" sorts before "9".
     */
    public class TransporteWrapperIdComparator implements Comparator<TransporteWrapper> {

        @Override
        public int compare(TransporteWrapper o1, TransporteWrapper o2) {
            return (o1.getIdTransporte().compareTo(o2.getIdTransporte()));
        }
    }

    /**
     * Returns one CargaWrapper per combination of id, loading place, loading date and start time,
     * sorted by date and then by time. A null date or time becomes a single space in the key. A
     * null idLocalCarga is concatenated as the text "null".
     */
    public List<CargaWrapper> getGroupedTransportesByCarga() {
        Transporte t;
        String id, idLocalCarga, fechaCarga, horaCarga;

        HashMap<String, List<Transporte>> hashMap = new HashMap<>();
        Iterator<Map.Entry<String, List<Transporte>>> it;
        Map.Entry< String, List<Transporte> > pair;

        List<Transporte> list;

        for (Transporte tAux: transportes) {
            t = tAux;
            id = t.getIdTransporte();
            idLocalCarga = t.getIdLocalCarga();
            fechaCarga = (t.getFechaCarga() == null)? " " : t.getFechaCarga().toString();
            horaCarga = (t.getHoraIniCarga() == null)? " " : t.getHoraIniCarga().toString();

            // For example, id "T1", place "L2", no date and time "08:00" give the key "T1;L2;
            // ;08:00". The space placeholder keeps every part non-empty, so the split below still
            // returns four parts.
            if (!hashMap.containsKey(id + ";" + idLocalCarga + ";" + fechaCarga + ";" + horaCarga)) {
                list = new ArrayList<>();
                list.add(t);
                hashMap.put(id + ";" + idLocalCarga + ";" + fechaCarga + ";" + horaCarga, list);
            } else {
                hashMap.get(id + ";" + idLocalCarga + ";" + fechaCarga + ";" + horaCarga).add(t);
            }
        }

        List<CargaWrapper> groupTrans = new ArrayList<>();

        CargaWrapper tw;
        String key;
        String[] dataKeys;
        List<Transporte> value;

        it = hashMap.entrySet().iterator();
        while (it.hasNext()) {
            pair = it.next();
            tw = new CargaWrapper();

            key = pair.getKey();
            value = pair.getValue();
            dataKeys = key.split(";");

            tw.setIdTransporte(dataKeys[0]);
            tw.setIdLocalCarga(dataKeys[1]);
            tw.setFechaCarga(dataKeys[2]);
            tw.setHoraCarga(dataKeys[3]);
            tw.setTransportes(value);


            groupTrans.add(tw);
        }

        // Wrappers by fecha de carga
        Collections.sort(groupTrans, new CargaWrapperComparator());

        return groupTrans;
    }

    /**
     * Orders by the string form of the loading date, then by the start time. The " " placeholder
     * sorts before digits and letters, so groups without a date come first.
     */
    public class CargaWrapperComparator implements Comparator<CargaWrapper> {

        @Override
        public int compare(CargaWrapper o1, CargaWrapper o2) {
            // La fecha
            int resul = o1.getFechaCarga().compareTo(o2.getFechaCarga());
            // Si la fecha es igual, comparamos la hora
            if (resul == 0) {
                resul = o1.getHoraCarga().compareTo(o2.getHoraCarga());
            }
            return resul;
        }
    }


    /**
     * Works like the loading grouping, but the key also holds the unloading date and the client
     * name. One transport at one loading slot therefore splits further per client and unloading
     * day, and the result is sorted by unloading date only.
     */
    public List<DescargaWrapper> getGroupedTransportesByDescarga() {
        Transporte t;
        String id, idLocalCarga, fechaCarga, horaCarga, fechaDescarga, cliente;

        HashMap<String, List<Transporte>> hashMap = new HashMap<>();
        Iterator<Map.Entry<String, List<Transporte>>> it;
        Map.Entry< String, List<Transporte> > pair;

        List<Transporte> list;

        for (Transporte tAux: transportes) {
            t = tAux;
            id = t.getIdTransporte();
            idLocalCarga = t.getIdLocalCarga();
            fechaCarga = (t.getFechaCarga() == null)? " " : t.getFechaCarga().toString();
            horaCarga = (t.getHoraIniCarga() == null)? " " : t.getHoraIniCarga().toString();
            fechaDescarga = (t.getFechaDescarga() == null)? " " : t.getFechaDescarga().toString();
            cliente = t.getNombreCliente();

            // A null client name enters the key as "null", while a missing unloading date becomes
            // " ".
            if (!hashMap.containsKey(id + ";" + idLocalCarga + ";" + fechaCarga + ";" + horaCarga + ";" + fechaDescarga + ";" + cliente)) {
                list = new ArrayList<>();
                list.add(t);
                hashMap.put(id + ";" + idLocalCarga + ";" + fechaCarga + ";" + horaCarga + ";" + fechaDescarga + ";" + cliente, list);
            } else {
                hashMap.get(id + ";" + idLocalCarga + ";" + fechaCarga + ";" + horaCarga + ";" + fechaDescarga + ";" + cliente).add(t);
            }
        }

        List<DescargaWrapper> groupTrans = new ArrayList<>();

        DescargaWrapper dw;
        String key;
        String[] dataKeys;
        List<Transporte> value;

        it = hashMap.entrySet().iterator();
        while (it.hasNext()) {
            pair = it.next();
            dw = new DescargaWrapper();

            key = pair.getKey();
            value = pair.getValue();
            // Se conservan los campos vacíos finales (p. ej. cliente vacío)
            dataKeys = key.split(";", -1);

            dw.setIdTransporte(dataKeys[0]);
            dw.setIdLocalCarga(dataKeys[1]);
            dw.setFechaCarga(dataKeys[2]);
            dw.setHoraCarga(dataKeys[3]);
            dw.setFechaDescarga(dataKeys[4]);
            dw.setCliente(dataKeys[5]);
            dw.setTransportes(value);

            groupTrans.add(dw);
        }

        // Wrappers by fecha de descarga
        Collections.sort(groupTrans, new DescargaWrapperComparator());

        return groupTrans;
    }

    /**
     * Groups with the same unloading date keep the order they had after the HashMap iteration,
     * which is unspecified, so they can appear in any order.
     */
    public class DescargaWrapperComparator implements Comparator<DescargaWrapper> {

        @Override
        public int compare(DescargaWrapper o1, DescargaWrapper o2) {
            // Comparamos la fecha directamente
            int resul = o1.getFechaDescarga().compareTo(o2.getFechaDescarga());
            return resul;
        }
    }


}
