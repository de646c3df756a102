#!/usr/bin/env bash
# Build step run by Maven before compiling: copies the AARs and jars of android/deps.txt, unpacks
# their classes into target/classes, and has Debian's aapt make the resource apk that Robolectric
# reads (target/app.ap_) with the libraries' R classes, which javac compiles into target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target/android
if [ ! -f "$T/libs.done" ] || [ android/deps.txt -nt "$T/libs.done" ]; then
  rm -rf "$T"; mkdir -p "$T/lib" "$T/res" target/classes
  {
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version>'
    echo '<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><configuration><artifactItems>'
    while IFS=: read -r g a v t; do
      echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type></artifactItem>"
    done < android/deps.txt
    echo '</artifactItems></configuration></plugin></plugins></build></project>'
  } > "$T/pom.xml"
  mvn -q -B -f "$T/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:2.8:copy -DoutputDirectory="$T/lib"
  for f in "$T"/lib/*; do
    d=$T/res/$(basename "${f%.*}")
    if [ "${f##*.}" = jar ]; then
      unzip -qqo "$f" -d target/classes
    else
      unzip -qqo "$f" classes.jar 'libs/*.jar' AndroidManifest.xml 'res/*' -d "$d" 2>/dev/null || [ $? = 11 ]
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qqo "$j" -d target/classes; done
      rm -rf "$d/classes.jar" "$d/libs"
    fi
  done
  # aapt1 against API 29 reads neither newer folders, the lStar attribute nor <id> shorthand.
  rm -rf "$T"/res/*/res/*-v3[0-9]*
  find "$T/res" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"\/>/d' {} +
  touch "$T/libs.done"
fi
if [ -f target/app.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$T/libs.done" -newer target/app.ap_)" ]; then
  exit 0
fi
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T"/res/*/AndroidManifest.xml | sort -u | paste -sd:)
rm -rf "$T/gen"; mkdir -p "$T/gen"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res $(printf -- '-S %s ' "$T"/res/*/res) \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J "$T/gen" -F target/app.ap_
rm "$T/gen/org/raldavel/app/R.java"
javac -nowarn -d target/classes $(find "$T/gen" -name R.java)
